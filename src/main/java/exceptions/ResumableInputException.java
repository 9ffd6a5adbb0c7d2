package exceptions;

import java.io.IOException;

/**
 * A read or write that failed on the transport, with the original error as its cause; the
 * transfer may be resumed from the bytes counted so far.
 */
public class ResumableInputException extends IOException {
	public ResumableInputException(String message, Throwable cause) {
		super(message, cause);
	}
}
