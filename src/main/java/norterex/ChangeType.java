package norterex;

/**
 * How a commit changed an entry against its first parent.
 */
public enum ChangeType {
    ADDED,
    MODIFIED,
    TYPE_CHANGED,
    UNCHANGED
}
