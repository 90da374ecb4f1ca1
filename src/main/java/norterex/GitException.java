/*
 * Checked failure of a git run; CommandFailedException extends it.
 */
package norterex;

public class GitException extends Exception {

	public GitException(String message) {
		super(message);
	}

}
