/*
 * IOException subtype that carries only a message.
 */
package libs;

import java.io.IOException;

public final class StreamException extends IOException {
	public StreamException(String s) {
		super(s);
	}
}
