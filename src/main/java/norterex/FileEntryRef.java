/*
 * A reference that only holds its FileEntryInfo: all four interface queries (key, property, root
 * and emptiness) throw UnsupportedFeatureException, so it can be stored and passed around but not
 * resolved.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class FileEntryRef
implements FileEntryRefSource {
    final FileEntryInfo info;

    FileEntryRef(FileEntryInfo info) {
        this.info = info;
    }

    @Override
    public RepoPath getKey() {
        throw new UnsupportedFeatureException();
    }

    @Override
    public PropertyValue findProperty(@Nullable Logger logger) {
        throw new UnsupportedFeatureException();
    }

    @Override
    public RepoRoot getRoot() {
        throw new UnsupportedFeatureException();
    }

    @Override
    public boolean isEmpty() {
        throw new UnsupportedFeatureException();
    }
}
