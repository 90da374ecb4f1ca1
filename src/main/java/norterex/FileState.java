/*
 * Reads a path's basic attributes once, without following links, and answers type, existence, size
 * and times from that snapshot, so later changes on disk are not seen. When the read fails, every
 * getter reports a missing file: it does not exist, has no type, and has zero size and times. The
 * name comes from the repository path's last segment.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A working-tree file as it was read once, without following a link. Times are in milliseconds.
 */
class FileState {
    private final Path path;
    private final String name;
    @Nullable
    private final BasicFileAttributes attributes;

    private FileState(Path path, String name, @Nullable BasicFileAttributes attributes) {
        this.path = path;
        this.name = name;
        this.attributes = attributes;
    }

    /**
     * A missing file gives a state that does not exist and has no type.
     */
    @NotNull
    public static FileState of(@NotNull Path path, @NotNull RepoPath repoPath) {
        BasicFileAttributes attributes;
        try {
            attributes = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (IOException e) {
            // Any IOException, not only a missing file, marks the state absent.
            attributes = null;
        }
        String name = repoPath.getString();
        // For "a/b/c.txt" the last slash is at index 3, which gives "c.txt"; with no slash, -1 + 1
        // keeps the whole string.
        return new FileState(path, name.substring(name.lastIndexOf('/') + 1), attributes);
    }

    @Nullable
    public FileType getType() {
        if (this.attributes == null) return null;
        return this.attributes.isSymbolicLink() ? FileType.SYMLINK : this.attributes.isDirectory() ? FileType.DIR : FileType.FILE;
    }

    public boolean exists() {
        return this.attributes != null;
    }

    public long getSize() {
        return this.attributes == null ? 0 : this.attributes.size();
    }

    public long getLastModified() {
        return this.attributes == null ? 0 : this.attributes.lastModifiedTime().toMillis();
    }

    public long getCreated() {
        return this.attributes == null ? 0 : this.attributes.creationTime().toMillis();
    }

    public Path getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }
}
