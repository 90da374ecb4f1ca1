package norterex;

import java.util.concurrent.CancellationException;

/**
 * Lets a long scan stop: a path conversion on an interrupted thread ends the scan. The interrupt
 * flag stays set for the caller.
 */
class PathGuard {
    static void check() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Scan interrupted");
        }
    }
}
