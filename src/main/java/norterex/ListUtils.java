/*
 * snapshot copies a list into a new ArrayList, so later changes to either list leave the other
 * alone.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ListUtils {
    @NotNull
    static <T> List<T> snapshot(@NotNull List<T> list) {
        return new ArrayList<T>(list);
    }
}
