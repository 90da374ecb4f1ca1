/*
 * An observer told when the scanner enters a directory and, in the stream walk, when it lists a
 * readable non-directory entry. NO_OP ignores both callbacks.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

interface ScanListener {
    public static final ScanListener NO_OP = new NoOpScanListener();

    public void onEnterDirectory(@NotNull Path directory);

    public void onFile(@NotNull Path file);
}
