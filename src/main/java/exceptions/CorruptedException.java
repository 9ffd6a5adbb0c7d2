package exceptions;

import java.io.IOException;

/**
 * Written data that reads back different from what was written.
 */
public class CorruptedException extends IOException {
	public CorruptedException() {
		super("Corrupted");
	}
}
