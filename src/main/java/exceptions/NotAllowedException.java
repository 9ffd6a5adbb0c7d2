package exceptions;

/** The operation is refused here, such as deleting a volume's config file or listing without permission. */
public class NotAllowedException extends RuntimeException {
	public NotAllowedException(String message) {
		super(message);
	}
}
