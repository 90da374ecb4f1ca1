/*
 * An enum whose only constant is DEFAULT.
 */
package norterex;

public enum MatchMode {
    DEFAULT
}
