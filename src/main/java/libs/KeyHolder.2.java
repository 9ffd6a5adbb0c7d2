package libs;

import java.security.PrivateKey;

/**
 * Wraps a PrivateKey that is set once in the constructor and never reassigned.
 */
public final class KeyHolder extends ByteReader {
	public final PrivateKey privateKey;

	public KeyHolder(final PrivateKey key) {
		this.privateKey = key;
	}
}
