package exceptions;

/** A listing reached its item limit; what was gathered so far stays valid. */
public class LimitExceededException extends RuntimeException {
	public LimitExceededException() {
	}
}
