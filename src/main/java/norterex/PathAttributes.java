/*
 * Pairs a listed path with its basic attributes. Attributes are null when they could not be read,
 * and that makes fillFileInfo return null info for the entry.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PathAttributes {
    @NotNull
    final Path path;
    @Nullable
    final BasicFileAttributes attributes;

    public PathAttributes(@NotNull Path path, @Nullable BasicFileAttributes attributes) {
        this.path = path;
        this.attributes = attributes;
    }
}
