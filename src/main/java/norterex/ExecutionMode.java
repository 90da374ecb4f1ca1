/*
 * Has one mode, DEFAULT, which GitCommand.execute uses when its caller passes null.
 */
package norterex;

public enum ExecutionMode {
	DEFAULT
}
