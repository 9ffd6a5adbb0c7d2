/*
 * IOException whose message is always the fixed text "Read only".
 */
package exceptions;

import java.io.IOException;

public final class ReadOnlyException extends IOException {

	public ReadOnlyException() {
		super("Read only");
	}
}
