/*
 * IOException raised when a key cannot be decrypted. The single-argument IOException form wraps
 * the cause with a fixed message about a possibly wrong passphrase.
 */
package libs;

import java.io.IOException;

public final class DecryptionException extends IOException {

	public DecryptionException(java.lang.String message, Exception e) {
		super(message, e);
	}

	public DecryptionException(java.lang.String message) {
		super(message);
	}

	public DecryptionException(IOException e) {
		super("Decryption of the key failed. A supplied passphrase may be incorrect.", e);
	}

}
