package libs;

import java.math.BigInteger;
import java.util.Enumeration;

public final class ElGamalParameter extends Asn1Object {
	public final Asn1Integer first;
	public final Asn1Integer second;

	public ElGamalParameter(final BigInteger bigInteger, final BigInteger bigInteger2) {
		this.first = new Asn1Integer(bigInteger);
		this.second = new Asn1Integer(bigInteger2);
	}

	/**
	 * Takes the first two objects as Asn1Integer values; with fewer objects, nextElement throws.
	 */
	public ElGamalParameter(final Param param) {
		final Enumeration objects = param.getObjects();
		this.first = (Asn1Integer) objects.nextElement();
		this.second = (Asn1Integer) objects.nextElement();
	}

	/**
	 * An ElGamalParameter is returned as it is, null gives null, and anything else is parsed as a
	 * Param.
	 */
	public static ElGamalParameter getInstance(final java.lang.Object o) {
		if (o instanceof ElGamalParameter) {
			return (ElGamalParameter) o;
		}
		if (o != null) {
			return new ElGamalParameter(Param.getInstance(o));
		}
		return null;
	}

	@Override
	public final Theme toPrimitive() {
		// Writes first and then second, the same order the Param constructor reads them.
		final Init orderedHash = new Init((byte) 0);
		orderedHash.addCore(this.first);
		orderedHash.addCore(this.second);
		return new GroupNode(orderedHash);
	}
}
