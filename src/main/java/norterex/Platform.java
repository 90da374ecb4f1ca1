package norterex;

/**
 * The operating system, from the os.name property.
 */
class Platform {
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

    static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }
}
