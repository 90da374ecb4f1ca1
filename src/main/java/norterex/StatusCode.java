/*
 * An enum of eight status constants, from FILE to UNKNOWN.
 */
package norterex;

public enum StatusCode {
    FILE,
    IGNORED,
    UNTRACKED_DIR,
    EMPTY_DIR,
    SUBMODULE_CHANGED,
    CLEAN,
    URL_MISMATCH,
    UNKNOWN
}
