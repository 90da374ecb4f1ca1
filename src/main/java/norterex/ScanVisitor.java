/*
 * The callbacks FileTreeScanner drives for each directory. visitDirectory decides whether to
 * enter, onFilesBatch receives the sorted file paths, visitFile receives each file with a shared
 * FileInfo that may be null, and onDirectoryDone closes the directory after its subtree.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface ScanVisitor {
    public VisitAction visitDirectory(Path directory, boolean accessDenied, boolean option) throws IOException;

    /**
     * accessDenied is true when the directory could not be listed and was closed right after its
     * access-denied visit.
     */
    public void onDirectoryDone(Path directory, boolean accessDenied);

    public void onFilesBatch(List<Path> files);

    public FileVisitOutcome visitFile(Path file, @Nullable FileInfo info) throws IOException;
}
