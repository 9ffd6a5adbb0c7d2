/*
 * Unchecked wrapper that keeps an IllegalStateException as its cause.
 */
package exceptions;

public class IllegalCharsException extends RuntimeException {

	public IllegalCharsException(IllegalStateException cause) {
		super(cause);
	}
}
