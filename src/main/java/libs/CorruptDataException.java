package libs;

import java.io.IOException;

/**
 * Encrypted data of a volume (a file name or a block) that cannot be decoded.
 */
public class CorruptDataException extends IOException {
	public CorruptDataException() {
		super("Corrupt data");
	}

	public CorruptDataException(Throwable cause) {
		super("Corrupt data", cause);
	}
}
