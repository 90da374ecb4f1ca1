package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The mode git records for a tree entry.
 */
public enum FileMode {
    TREE("040000"),
    REGULAR_FILE("100644"),
    EXECUTABLE_FILE("100755"),
    SYMLINK("120000"),
    GITLINK("160000");

    private final String mode;

    FileMode(String mode) {
        this.mode = mode;
    }

    /**
     * Null for a missing side ("000000").
     */
    @Nullable
    public static FileMode parse(@NotNull String mode) {
        for (FileMode value : FileMode.values()) {
            if (value.mode.equals(mode)) return value;
        }
        return null;
    }
}
