package libs;

import java.math.BigInteger;
import java.util.Enumeration;

public final class ApiPair extends Asn1Object {
	public final Asn1Integer first;
	public final Asn1Integer second;

	public ApiPair(final BigInteger bigInteger, final BigInteger bigInteger2) {
		this.first = new Asn1Integer(bigInteger);
		this.second = new Asn1Integer(bigInteger2);
	}

	/**
	 * Takes the first two objects as Asn1Integer values; with fewer objects, nextElement throws.
	 */
	public ApiPair(final Param param) {
		final Enumeration objects = param.getObjects();
		this.first = (Asn1Integer) objects.nextElement();
		this.second = (Asn1Integer) objects.nextElement();
	}

	/**
	 * An ApiPair is returned as it is, null gives null, and anything else is parsed as a Param.
	 */
	public static ApiPair getInstance(final java.lang.Object o) {
		if (o instanceof ApiPair) {
			return (ApiPair) o;
		}
		if (o != null) {
			return new ApiPair(Param.getInstance(o));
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
