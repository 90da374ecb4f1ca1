/*
 * The kind of a working-tree entry; FileState.getType checks SYMLINK before DIR or FILE.
 */
package norterex;

public enum FileType {
    FILE,
    SYMLINK,
    DIR;

}
