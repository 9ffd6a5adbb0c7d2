package libs;

import java.nio.ByteBuffer;

/**
 * An ASN.1 value kept as its encoded bytes, tag and length included, for fields read without
 * being decoded.
 */
public final class OpaqueAsn1Value {
	public final ByteBuffer encoded;

	public OpaqueAsn1Value(ByteBuffer encoded) {
		this.encoded = encoded.slice();
	}
}
