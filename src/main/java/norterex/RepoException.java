/*
 * A checked exception that carries only a message.
 */
package norterex;

public class RepoException extends Exception {
    public RepoException(String message) {
        super(message);
    }
}
