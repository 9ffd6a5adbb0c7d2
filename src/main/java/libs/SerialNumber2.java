package libs;

/**
 * The to-be-signed part of an X.509 certificate (RFC 5280 4.1): the issuer name and the
 * extensions ([3], null when absent) are taken out; the sequence is kept whole.
 */
public final class SerialNumber2 extends Asn1Object {
	public final Param sequence;
	public final ValueSequence name;
	public final AlgorithmIdentifierMap value;

	public SerialNumber2(Param seq) {
		this.sequence = seq;
		// With the explicit [0] version first, the issuer is the fourth element, else the third.
		int start = seq.getAt(0).toPrimitive() instanceof Height ? 1 : 0;
		if (seq.size() < start + 6) {
			ErrorThrower.throwIllegalArgumentMessage("sequence wrong size for a certificate");
			throw null;
		}
		this.name = ValueSequence.getInstance(seq.getAt(start + 2));
		AlgorithmIdentifierMap extensions = null;
		for (int i = start + 6; i < seq.size(); i++) {
			Theme element = seq.getAt(i).toPrimitive();
			if (element instanceof Height && ((Height) element).tagNo == 3) {
				extensions = AlgorithmIdentifierMap.getInstance(((Height) element).getObject());
			}
		}
		this.value = extensions;
	}

	@Override
	public Theme toPrimitive() {
		return sequence;
	}
}
