/*
 * Keeps a password as a SecretKey with algorithm and format PKCS12, in a private copy of the
 * caller's chars.
 */
package libs;

import javax.crypto.SecretKey;

public class Pkcs12Key implements SecretKey {

	public final char[] password;
	public final boolean allowEmptyPassword;

	public Pkcs12Key(char[] pass, boolean allowEmpty) {
		password = new char[pass.length];
		allowEmptyPassword = allowEmpty;
		// Copying means later changes to the caller's array do not reach this key.
		System.arraycopy(pass, 0, password, 0, pass.length);
	}

	public final String getAlgorithm() {
		return "PKCS12";
	}

	public final byte[] getEncoded() {
		// An allowed empty password encodes as two zero bytes; otherwise TokenEncoder's UTF-16
		// bytes are returned.
		return allowEmptyPassword && password.length == 0
				? new byte[2] : TokenEncoder.toUtf16Bytes(password);
	}

	public final String getFormat() {
		return "PKCS12";
	}
}
