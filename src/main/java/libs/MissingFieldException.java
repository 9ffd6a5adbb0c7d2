/*
 * Unchecked exception for a message that lacks required fields; type 2 gives a fixed text, and any
 * other type gives no message.
 */
package libs;

public final class MissingFieldException extends RuntimeException {
	public MissingFieldException(byte type) {
		super(type == 2
				? "Message was missing required fields.  (Lite runtime could not "
						+ "determine which fields were missing)."
				: null);
	}

	public MissingFieldException(java.lang.String message) {
		super(message);
	}
}
