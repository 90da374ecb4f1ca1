/*
 * Mutable holder for one entry's scan results. FileTreeScanner in the same package fills it field
 * by field and reuses one instance for every file, so a caller must copy any values it needs
 * before the next visitFile call.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class FileInfo {
    FileType type;
    long size;
    /**
     * Nanoseconds, taken from the entry's own attributes without following links.
     */
    long lastModified;
    /**
     * Nanoseconds. It stays 0 when the birth time could not be read.
     */
    long birthTime;
    @Nullable
    String symlinkTarget;
    boolean ownerExecutable;

    public FileType getType() {
        return this.type;
    }

    public boolean isOwnerExecutable() {
        return this.ownerExecutable;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public long getBirthTime() {
        return this.birthTime;
    }

    public long getSize() {
        return this.size;
    }

    @Nullable
    public String getSymlinkTarget() {
        return this.symlinkTarget;
    }
}
