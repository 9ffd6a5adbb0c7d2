package exceptions;

/** What was asked for is not ready yet; the same request may succeed later. */
public class TryAgainException extends RuntimeException {
	public TryAgainException() {
	}
}
