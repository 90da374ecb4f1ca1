package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryLocator {
    /**
     * The repository whose working tree is the directory itself (a .git folder or file in it), or
     * null; directories above it are not searched.
     */
    @Nullable
    public static RepositoryEntry findRepository(@NotNull Path directory) {
        return Files.exists(directory.resolve(".git")) ? new RepositoryEntry(directory) : null;
    }
}
