/*
 * Checked exception that carries only a message and no cause.
 */
package libs;

public final class DataException extends Exception {

	public DataException(String message) {
		super(message);
	}
}
