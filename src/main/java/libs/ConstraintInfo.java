package libs;

/**
 * The basicConstraints extension (RFC 5280 4.2.1.9): enabled is the cA flag, a BOOLEAN that is
 * left out when false.
 */
public final class ConstraintInfo {
	public final boolean enabled;

	public ConstraintInfo(boolean enabled) {
		this.enabled = enabled;
	}

	public static ConstraintInfo of(Theme value) {
		Param seq = Param.getInstance(value);
		if (seq.size() > 0) {
			Asn1Encodable first = seq.getAt(0);
			// The flag is the first element only when it is not the path length INTEGER.
			if (!(first.toPrimitive() instanceof Asn1Integer)) {
				java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
				new Wrapper3((Object) bytes).writeObject(first);
				byte[] encoded = bytes.toByteArray();
				return new ConstraintInfo(encoded.length > 0 && encoded[encoded.length - 1] != 0);
			}
		}
		return new ConstraintInfo(false);
	}
}
