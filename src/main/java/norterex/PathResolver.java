package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Turns repository paths into file-system paths below the working tree.
 */
class PathResolver {
    private final Path root;

    PathResolver(@NotNull Path root) {
        this.root = root;
    }

    @NotNull
    public Path resolve(@NotNull RepoPath path) {
        return this.root.resolve(path.getString());
    }
}
