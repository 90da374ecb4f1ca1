/*
 * A ParentResolver that maps a repository path to its parent. StatusTree picks it when
 * parent-based lookup is enabled.
 */
package norterex;

class ParentVcResolver
extends ParentResolver {
    @Override
    public RepoPath toParent(RepoPath path) {
        return path.getParent();
    }
}
