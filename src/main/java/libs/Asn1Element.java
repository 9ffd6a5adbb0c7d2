package libs;

import java.nio.ByteBuffer;

/**
 * One BER-encoded ASN.1 value as read from a buffer: its whole encoding (tag, length and
 * contents) and the contents alone.
 */
public final class Asn1Element {
	public final ByteBuffer encoded;
	public final ByteBuffer contents;

	public Asn1Element(ByteBuffer encoded, ByteBuffer contents) {
		this.encoded = encoded;
		this.contents = contents;
	}
}
