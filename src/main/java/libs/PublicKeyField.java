/*
 * Decodes the key field from DER as raw bytes turned into a PublicKey. Encodes it by writing the
 * key's getEncoded bytes into a nested DerEncoder and passing the result to the outer encoder.
 */
package libs;

import java.io.IOException;
import java.security.PublicKey;

/**
 * The "key" field holding a public key.
 */
public final class PublicKeyField implements EncodableField {

	public PublicKey publicKey;

	/**
	 * Decodes the key field.
	 */
	public PublicKeyField(DerInputStream der) throws IOException {
		byte bytes[] = der.readBytes();
		publicKey = KeyUtils.decodePublicKey(bytes);
	}

	/**
	 * Wraps an existing public key.
	 */
	public PublicKeyField(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	@Override
	public final void writeTo(DerEncoder der) throws IOException {

		DerEncoder keyDer = new DerEncoder();
		keyDer.write(publicKey.getEncoded());

		der.write(keyDer.toByteArray());
	}

	@Override
	public final String getName() {
		return "key";
	}

	@Override
	public final String toString() {
		// A field with no key prints as an empty string.
		if (publicKey == null)
			return "";
		return publicKey.toString();
	}
}
