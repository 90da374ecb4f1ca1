/*
 * Wraps a java.util.logging logger, mapping warn calls to the WARNING level and error calls to
 * SEVERE.
 */
package norterex;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Writes through java.util.logging.
 */
public class Logger {
    private final java.util.logging.Logger logger;

    Logger(@NotNull java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public void warn(String message) {
        this.logger.log(Level.WARNING, message);
    }

    public void warn(String message, Throwable throwable) {
        this.logger.log(Level.WARNING, message, throwable);
    }

    public void error(Throwable throwable) {
        // The throwable's own message becomes the record's text, with the throwable attached for
        // its stack trace.
        this.logger.log(Level.SEVERE, throwable.getMessage(), throwable);
    }
}
