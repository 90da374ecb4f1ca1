package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings read from the Java system properties, such as -Dstatus.evaluateSymlinkSizeFromRawBytes=true.
 */
public class Settings {
    public static boolean getBoolean(@NotNull String key, boolean defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
