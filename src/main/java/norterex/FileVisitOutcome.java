/*
 * The visitor's answer for each file: TERMINATE stops the whole walk, and CONTINUE moves on to the
 * next entry.
 */
package norterex;

public enum FileVisitOutcome {
    CONTINUE,
    TERMINATE;

}
