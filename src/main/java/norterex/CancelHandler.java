/*
 * Has one constant, NONE, which every git run passes to GitProcessRunner.run.
 */
package norterex;

public enum CancelHandler {
	NONE
}
