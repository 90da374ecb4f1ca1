/*
 * An enum of six submodule states, from OK to UNKNOWN.
 */
package norterex;

public enum SubmoduleState {
    OK,
    URL_MISMATCH,
    SWITCHED,
    NOT_INITIALIZED,
    NO_HEAD,
    UNKNOWN
}
