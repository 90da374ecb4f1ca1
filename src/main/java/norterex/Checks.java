/*
 * Runtime checks that throw IllegalStateException: check throws on a false condition, and
 * requireNonNull throws on null and otherwise returns its argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Checks {
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Check failed");
        }
    }

    @NotNull
    public static <T> T requireNonNull(@Nullable T value) {
        if (value == null) {
            throw new IllegalStateException("Unexpected null");
        }
        return value;
    }
}
