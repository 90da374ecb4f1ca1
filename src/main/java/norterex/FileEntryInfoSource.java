package norterex;

/**
 * A working-tree file as CommitTree compares it.
 */
interface FileEntryInfoSource {
    FileType getType();

    boolean exists();

    long getSize();

    long getLastModified();

    long getCreated();

    String getAbsolutePath();

    String getName();

    FileEntryRefSource getFileRef();
}
