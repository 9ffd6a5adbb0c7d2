/*
 * Unchecked exception carrying an integer code besides its message.
 */
package libs;

public final class CodedException extends RuntimeException {
	public final int code;

	public CodedException(final int x, final String message) {
		super(message);
		this.code = x;
	}

}
