/*
 * Holds an ASN.1 private key info: version 0, an algorithm identifier, the key as an octet string
 * and an optional tagged attribute set. One constructor reads these from a sequence in that order
 * and rejects any other version; the other writes a key object's encoding into a byte array.
 * toPrimitive builds them back into a sequence with version 0, placing the attributes under tag 0
 * only when present.
 */
package libs;

import java.util.Enumeration;

public final class PrivateKeyInfo extends Asn1Object {

	public final AlgorithmId2 algorithm;
	public SetElement attributes;
	public final OctetString privateKeyData;

	public PrivateKeyInfo(Param seq) {
		Enumeration e = seq.getObjects();
		Asn1Integer version = (Asn1Integer) e.nextElement();
		int v = version.getValue()
						.intValue();
		if (v != 0) {
			ErrorThrower.throwIllegalArgumentMessage("wrong version for private key info");
			throw null;
		}
		this.algorithm = AlgorithmId2.read(e.nextElement());
		this.privateKeyData = OctetString.fromObject(e.nextElement());
		// A fourth element, if present, is read as the tagged attribute set.
		if (e.hasMoreElements()) {
			Height obj = (Height) e.nextElement();
			this.attributes = SetElement.fromTagged(obj);
		}
	}

	/**
	 * Returns the same object when it is already a PrivateKeyInfo, null for null, and otherwise
	 * parses obj as a sequence.
	 */
	public static PrivateKeyInfo getInstance(Object obj) {
		if (obj instanceof PrivateKeyInfo) {
			return (PrivateKeyInfo) obj;
		} else if (obj != null) {
			Param sequence = Param.fromObject(obj);
			PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(sequence);
			return privateKeyInfo;
		}

		return null;
	}

	@Override
	public final Theme toPrimitive() {
		Init vector = new Init((byte) 0);
		Asn1Integer version = new Asn1Integer(0L);
		vector.addCore(version);
		vector.addCore(this.algorithm);
		vector.addCore(this.privateKeyData);
		SetElement attributes = this.attributes;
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

	public final Theme getPrivateKey() throws java.io.IOException {
		// Decodes the stored octets back into an ASN.1 object.
		return Theme.decode(this.privateKeyData.getOctets());
	}

	public PrivateKeyInfo(AlgorithmId2 algorithm, Asn1Encodable privateKey) throws java.io.IOException {
		java.io.ByteArrayOutputStream der = new java.io.ByteArrayOutputStream();
		privateKey.toPrimitive().normalize().writeTo(new Wrapper3((Object) der));
		this.privateKeyData = new ByteArrayPart(der.toByteArray());
		this.algorithm = algorithm;
		this.attributes = null;
	}
}
