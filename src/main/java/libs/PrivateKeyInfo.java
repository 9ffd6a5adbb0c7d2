package libs;

import java.util.Enumeration;

public final class PrivateKeyInfo extends AsnObject {

	public final AlgorithmId2 algorithm;
	public AttributeSet attributes;
	public final OctetString privateKeyData;

	/**
	 * Reads the version, algorithm, key octets and an optional tagged attribute set in that order;
	 * only version 0 is accepted.
	 */
	public PrivateKeyInfo(AsnSequence seq) {
		Enumeration e = seq.getObjects();
		AsnInteger version = (AsnInteger) e.nextElement();
		int v = version.getValue()
						.intValue();
		if (v != 0) {
			ErrorThrower.throwIllegalArgumentMessage("wrong version for private key info");
			throw null;
		}
		this.algorithm = AlgorithmId2.from(e.nextElement());
		this.privateKeyData = OctetString.fromObject(e.nextElement());
		if (e.hasMoreElements()) {
			ElementBox obj = (ElementBox) e.nextElement();
			this.attributes = AttributeSet.fromTagged(obj);
		}
	}

	/**
	 * Returns the same instance if already parsed, null for null, and otherwise parses obj as a
	 * sequence.
	 */
	public static PrivateKeyInfo getInstance(Object obj) {
		if (obj instanceof PrivateKeyInfo) {
			return (PrivateKeyInfo) obj;
		} else if (obj != null) {
			AsnSequence sequence = AsnSequence.fromObject(obj);
			PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(sequence);
			return privateKeyInfo;
		}

		return null;
	}

	@Override
	public final AsnPrimitive toValue() {
		AsnVector vector = new AsnVector((byte) 0);
		AsnInteger version = new AsnInteger(0L);
		vector.addCore(version);
		vector.addCore(this.algorithm);
		vector.addCore(this.privateKeyData);
		AttributeSet attributes = this.attributes;
		// Attributes are written only when present, matching the optional trailing element read by
		// the constructor.
		if (attributes != null) {
			HeightSpec taggedAttributes = new HeightSpec(false, 0, attributes);
			vector.addCore(taggedAttributes);
		}

		GroupNode sequence = new GroupNode(vector);
		return sequence;
	}

	public final AlgorithmId2 getAlgorithm() {
		return this.algorithm;
	}

	public final AsnPrimitive getPrivateKey() {
		// The key is decoded again from the stored octets on every call.
		return AsnPrimitive.decode(this.privateKeyData.getOctets());
	}

	public PrivateKeyInfo(AlgorithmId2 algorithm, AsnObject privateKey) {
		// The key is stored as its DER encoding.
		this.privateKeyData = new ByteArrayPart(privateKey.toValue()
						.getEncoded("DER"));
		this.algorithm = algorithm;
		this.attributes = null;
	}
}
