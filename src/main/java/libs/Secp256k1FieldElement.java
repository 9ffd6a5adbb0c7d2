package libs;

import java.math.BigInteger;

/**
 * An element of secp256k1's prime field.
 */
public final class Secp256k1FieldElement extends Characteristic2FieldElement {
	private static final BigInteger HALF = computeHalfValue(Secp256k1Curve.P);

	public Secp256k1FieldElement(BigInteger value) {
		super(Secp256k1Curve.P, HALF, value);
	}
}
