/*
 * Checked exception whose message falls back to the cause's class name, or to "Unknown cause" when
 * both are null.
 */
package libs;

public final class WrappedException extends Exception {
	
	public final Throwable cause;
	
	public WrappedException(String message, Throwable cause) {
		super(message == null ? (cause == null ? "Unknown cause" : cause.getClass().getName()) : message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

}
