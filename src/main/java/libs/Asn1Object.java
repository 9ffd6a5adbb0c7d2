package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of the ASN.1 structures: a subclass builds its primitive in toPrimitive, and this class
 * encodes it (normalized for "DER") and compares by it.
 */
public abstract class Asn1Object implements Asn1Encodable {

	@Override
	public abstract Theme toPrimitive();

	public byte[] getEncoded(String encoding) throws IOException {
		Theme primitive = toPrimitive();
		if ("DER".equals(encoding)) {
			primitive = primitive.normalize();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Object target = out;
		primitive.writeTo(new Wrapper3(target));
		return out.toByteArray();
	}

	public byte[] getEncoded() throws IOException {
		return getEncoded("BER");
	}

	@Override
	public int hashCode() {
		return toPrimitive().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		return other instanceof Asn1Encodable && toPrimitive().equals(((Asn1Encodable) other).toPrimitive());
	}
}
