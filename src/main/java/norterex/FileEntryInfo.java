/*
 * Adapts a FileState snapshot to the FileEntryInfoSource interface by forwarding each query to the
 * wrapped state. The reference it hands out is a FileEntryRef that points back to this adapter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FileEntryInfo
implements FileEntryInfoSource {
    @NotNull
    private final FileState state;

    public FileEntryInfo(@NotNull FileState state) {
        this.state = state;
    }

    @Override
    public FileType getType() {
        return this.state.getType();
    }

    @Override
    public boolean exists() {
        return this.state.exists();
    }

    @Override
    public long getSize() {
        return this.state.getSize();
    }

    @Override
    public long getLastModified() {
        return this.state.getLastModified();
    }

    @Override
    public long getCreated() {
        return this.state.getCreated();
    }

    @Override
    public String getAbsolutePath() {
        // Checks.requireNonNull guards the state's path before it is turned into a File, whose
        // string form is returned.
        return String.valueOf(Checks.requireNonNull(this.state.getPath()).toFile());
    }

    @Override
    public String getName() {
        return this.state.getName();
    }

    @Override
    public FileEntryRefSource getFileRef() {
        // Builds a fresh reference on each call instead of keeping one.
        return new FileEntryRef(this);
    }
}
