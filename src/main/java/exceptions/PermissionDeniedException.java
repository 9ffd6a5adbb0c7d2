package exceptions;

/** The file system refused access; the message, when given, is the system's own error text. */
public class PermissionDeniedException extends RuntimeException {
	public PermissionDeniedException() {
	}

	public PermissionDeniedException(String message) {
		super(message);
	}
}
