package norterex;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of paths, each added and looked up through the resolver.
 */
class VcSet {
    private final ParentResolver resolver;
    private final Set<RepoPath> paths = new HashSet<RepoPath>();

    VcSet(ParentResolver resolver) {
        this.resolver = resolver;
    }

    void add(RepoPath path) {
        this.paths.add(this.resolver.toParent(path));
    }

    boolean contains(RepoPath path) {
        return this.paths.contains(this.resolver.toParent(path));
    }
}
