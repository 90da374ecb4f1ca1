/*
 * The reference side of a working-tree entry, which FileEntryInfoSource.getFileRef returns.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

interface FileEntryRefSource {
    RepoPath getKey();

    PropertyValue findProperty(@Nullable Logger logger);

    RepoRoot getRoot();

    boolean isEmpty();
}
