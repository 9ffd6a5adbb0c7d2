package libs;

import java.io.IOException;

/**
 * Encrypted data of a volume whose stored checksum does not match its content.
 */
public class ChecksumException extends IOException {
	public ChecksumException(String message) {
		super(message);
	}
}
