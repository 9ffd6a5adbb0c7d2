package libs;

import java.math.BigInteger;

/**
 * The prime fields of characteristic 2 and 3, shared by every curve over them.
 */
public final class PrimeFields {
	public static final BigIntegerWrapper TWO = new BigIntegerWrapper(BigInteger.valueOf(2));
	public static final BigIntegerWrapper THREE = new BigIntegerWrapper(BigInteger.valueOf(3));

	private PrimeFields() {
	}
}
