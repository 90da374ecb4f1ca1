/*
 * A stack entry for the scanner's iterative walk. processed is set when listing starts, and
 * postProcess decides whether onDirectoryDone runs when the entry is finally popped.
 */
package norterex;

import java.nio.file.Path;

class PendingDirectory {
    final Path path;
    boolean processed;
    boolean postProcess;

    PendingDirectory(Path path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return this.path + (this.processed ? " (processed)" : "") + (!this.postProcess ? " (don't post-process)" : "");
    }
}
