/*
 * Creates a Logger over the java.util.logging logger of the given name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class LoggerFactory {
    @NotNull
    public static Logger getLogger(@NotNull String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }
}
