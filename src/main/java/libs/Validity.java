package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An ASN.1 BIT STRING in DER form: the content bytes and how many bits of the last byte are
 * padding.
 */
public class Validity extends Theme {
	public final byte[] data;
	public final int padBits;

	public Validity(byte[] data) {
		this(data, 0);
	}

	public Validity(byte[] data, int padBits) {
		if (padBits < 0 || padBits > 7 || (data.length == 0 && padBits != 0)) {
			throw new IllegalArgumentException("invalid pad bits: " + padBits);
		}
		this.data = data.clone();
		this.padBits = padBits;
	}

	/** A bit string holding the DER encoding of the value. */
	public Validity(Asn1Encodable value) throws IOException {
		this(derEncoding(value.toPrimitive()), 0);
	}

	private static byte[] derEncoding(Theme primitive) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Object target = out;
		primitive.normalize().writeTo(new Wrapper3(target));
		return out.toByteArray();
	}

	/**
	 * A Validity is returned as it is, an encodable gives its primitive, and bytes are decoded.
	 */
	public static Validity getInstance(Object obj) {
		if (obj == null || obj instanceof Validity) {
			return (Validity) obj;
		}
		if (obj instanceof Asn1Encodable) {
			return getInstance(((Asn1Encodable) obj).toPrimitive());
		}
		if (obj instanceof byte[]) {
			try {
				return getInstance(Theme.decode((byte[]) obj));
			} catch (IOException e) {
				throw new IllegalArgumentException("encoding error in getInstance: " + e);
			}
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public byte[] getBytes() {
		return data.clone();
	}

	@Override
	public boolean isCompatible(Theme other) {
		if (!(other instanceof Validity)) {
			return false;
		}
		Validity o = (Validity) other;
		return padBits == o.padBits && java.util.Arrays.equals(data, o.data);
	}

	@Override
	public void writeTo(Wrapper3 out) {
		byte[] content = new byte[data.length + 1];
		content[0] = (byte) padBits;
		System.arraycopy(data, 0, content, 1, data.length);
		out.writeBlock(3, content);
	}

	@Override
	public int getTypeCode() {
		int length = data.length + 1;
		int lengthBytes = 1;
		if (length > 127) {
			for (int size = length; size != 0; size >>>= 8) {
				lengthBytes++;
			}
		}
		return 1 + lengthBytes + length;
	}

	@Override
	public boolean isTerminal() {
		return false;
	}

	@Override
	public int hashCode() {
		return padBits ^ java.util.Arrays.hashCode(data);
	}
}
