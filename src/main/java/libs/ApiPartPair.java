/*
 * Models a pair of an optional integer header and a byte-string body, built from values or from a
 * parsed Param, and turns it back into a group node whose child list holds the header only when it
 * is set.
 */
package libs;

public final class ApiPartPair extends Asn1Object {
	public final Asn1Integer header;
	public final OctetString body;

	public ApiPartPair(final int n, final byte[] array) {
		this.header = new Asn1Integer(n);
		this.body = new ByteArrayPart(array);
	}

	public ApiPartPair(final byte[] array) {
		this.header = null;
		this.body = new ByteArrayPart(array);
	}

	/**
	 * A one-element Param is read as a body alone; any larger Param supplies the header at index 0
	 * and the body at index 1, and the casts throw if those elements have other types.
	 */
	public ApiPartPair(final Param param) {
		if (param.size() == 1) {
			this.header = null;
			this.body = (OctetString) param.getObjectAt(0);
			return;
		}
		this.header = (Asn1Integer) param.getObjectAt(0);
		this.body = (OctetString) param.getObjectAt(1);
	}

	@Override
	public final Theme toPrimitive() {
		final Init orderedHash = new Init((byte) 0);
		if (this.header != null) {
			orderedHash.addCore(this.header);
		}
		orderedHash.addCore(this.body);
		return new GroupNode(orderedHash);
	}
}
