package norterex;

/**
 * Sorting of scanned entries; -Dstatus.skipSorting=true keeps the order the file system lists.
 */
class SortSettings {
    static boolean skipSorting() {
        return Settings.getBoolean("status.skipSorting", false);
    }
}
