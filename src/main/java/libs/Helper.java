/*
 * Declares no methods or constants.
 */
package libs;

public interface Helper {
}
