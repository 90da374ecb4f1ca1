/*
 * An unchecked exception with neither message nor cause.
 */
package norterex;

public class UnsupportedFeatureException extends RuntimeException {
}
