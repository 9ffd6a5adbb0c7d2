/*
 * Wraps a three-element ASN.1 sequence as a certificate structure, decoding a serial number, an
 * algorithm identifier and a validity period from positions 0, 1 and 2, and hands back the
 * original sequence as its primitive form.
 */
package libs;

public final class CertificateStructure extends Asn1Object {
	public final Param sequence;
	public final SerialNumber2 serialNumber;
	public final AlgorithmId2 algorithmId;
	public final Validity validity;


	/**
	 * Returns the argument itself if it is already a CertificateStructure and null for null;
	 * anything else is wrapped through Param.from.
	 */
	public static CertificateStructure fromObject(java.lang.Object obj) {
		if (obj instanceof CertificateStructure) {
			return (CertificateStructure) obj;
		}

		if (obj != null) {
			return new CertificateStructure(Param.from(obj));
		}

		return null;
	}

	public CertificateStructure(Param seq) {
		sequence = seq;

		// Any size other than three is rejected before an element is read, so positions 1 and 2
		// below are always in range.
		if (seq.size() != 3) {
			ErrorThrower.throwIllegalArgumentMessage("sequence wrong size for a certificate");
			throw null;
		}
		Asn1Encodable obj = seq.getAt(0);
		if (obj instanceof SerialNumber2) {
			serialNumber = (SerialNumber2)obj;
		} else {
			serialNumber = obj != null ? new SerialNumber2(Param.from(obj)) : null;
		}
		algorithmId = AlgorithmId2.read(seq.getAt(1));
		validity = Validity.getInstance(seq.getAt(2));
	}

	@Override
	public Theme toPrimitive() {
		return sequence;
	}
}
