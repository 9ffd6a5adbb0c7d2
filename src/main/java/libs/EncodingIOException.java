/*
 * IOException subclass that can be built with or without a message.
 */
package libs;

import java.io.IOException;

public final class EncodingIOException extends IOException {

	public EncodingIOException() {
	}

	public EncodingIOException(String message) {
		super(message);
	}

}
