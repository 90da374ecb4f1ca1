/*
 * Wraps a single RepoPath, set once at construction and returned unchanged by getPath.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitlinkRef {
    private final RepoPath path;

    GitlinkRef(@NotNull RepoPath path) {
        this.path = path;
    }

    @NotNull
    public RepoPath getPath() {
        return this.path;
    }
}
