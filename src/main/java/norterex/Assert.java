/*
 * Fails with Checks.check's IllegalStateException when isTrue's condition is false.
 */
package norterex;

public class Assert {

	public static void isTrue(boolean condition) {
		Checks.check(condition);
	}

}
