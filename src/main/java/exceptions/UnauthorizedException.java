/*
 * IOException for refused access. The Exception constructor keeps only e.toString() as text and no
 * cause, so a null e gives the text "null".
 */
package exceptions;

import java.io.IOException;

public class UnauthorizedException extends IOException {

	public UnauthorizedException(Exception e) {
		super("" + e);
	}

	public UnauthorizedException(String string) {
		super(string);
	}

	public UnauthorizedException() {
	}
}
