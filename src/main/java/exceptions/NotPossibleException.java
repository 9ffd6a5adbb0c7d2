package exceptions;

/** The operation can't be done on this item; the message says why. */
public class NotPossibleException extends RuntimeException {
	public NotPossibleException(String message) {
		super(message);
	}
}
