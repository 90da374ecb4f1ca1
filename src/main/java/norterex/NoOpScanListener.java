/*
 * A listener that ignores both callbacks. ScanListener.NO_OP holds the shared instance used by the
 * public scanner constructor.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class NoOpScanListener
implements ScanListener {
    @Override
    public void onEnterDirectory(@NotNull Path file) {
    }

    @Override
    public void onFile(@NotNull Path file) {
    }
}
