package libs;

import java.math.BigInteger;

/**
 * An element of the prime field GF(prime); halfValue is the inverse of 2 there.
 */
public class Characteristic2FieldElement extends FieldElement {
	public final BigInteger prime;
	public final BigInteger halfValue;
	public final BigInteger value;

	public Characteristic2FieldElement(BigInteger prime, BigInteger halfValue, BigInteger value) {
		super((byte) 8);
		if (value == null || value.signum() < 0 || value.compareTo(prime) >= 0) {
			throw new IllegalArgumentException("x value invalid in Fp field element");
		}
		this.prime = prime;
		this.halfValue = halfValue;
		this.value = value;
	}

	/** The inverse of 2 modulo prime, (prime + 1) / 2 for an odd prime. */
	public static BigInteger computeHalfValue(BigInteger prime) {
		return prime.testBit(0) ? prime.shiftRight(1).add(BigInteger.ONE) : null;
	}

	private Characteristic2FieldElement of(BigInteger v) {
		return new Characteristic2FieldElement(prime, halfValue, v.mod(prime));
	}

	private static BigInteger v(FieldElement e) {
		return e.toBigInteger();
	}

	@Override
	public BigInteger toBigInteger() {
		return value;
	}

	@Override
	public int getFieldSize() {
		return prime.bitLength();
	}

	@Override
	public FieldElement add(FieldElement b) {
		return of(value.add(v(b)));
	}

	@Override
	public FieldElement addOne() {
		return of(value.add(BigInteger.ONE));
	}

	@Override
	public FieldElement subtract(FieldElement b) {
		return of(value.subtract(v(b)));
	}

	@Override
	public FieldElement multiply(FieldElement b) {
		return of(value.multiply(v(b)));
	}

	@Override
	public FieldElement divide(FieldElement b) {
		return of(value.multiply(v(b).modInverse(prime)));
	}

	@Override
	public FieldElement negate() {
		return of(value.negate());
	}

	@Override
	public FieldElement square() {
		return of(value.multiply(value));
	}

	@Override
	public FieldElement invert() {
		return of(value.modInverse(prime));
	}

	@Override
	public FieldElement half() {
		return halfValue != null ? of(value.multiply(halfValue)) : super.half();
	}

	/** A square root, or null when this is not a square (Tonelli-Shanks). */
	@Override
	public FieldElement sqrt() {
		if (value.signum() == 0 || value.equals(BigInteger.ONE)) {
			return this;
		}
		BigInteger p = prime;
		if (!p.testBit(0)) {
			return of(value);
		}
		BigInteger pm1 = p.subtract(BigInteger.ONE);
		if (!value.modPow(pm1.shiftRight(1), p).equals(BigInteger.ONE)) {
			return null;
		}
		if (p.testBit(1)) {
			return of(value.modPow(p.shiftRight(2).add(BigInteger.ONE), p));
		}
		int s = pm1.getLowestSetBit();
		BigInteger q = pm1.shiftRight(s);
		BigInteger z = BigInteger.valueOf(2);
		while (z.modPow(pm1.shiftRight(1), p).equals(BigInteger.ONE)) {
			z = z.add(BigInteger.ONE);
		}
		BigInteger c = z.modPow(q, p);
		BigInteger r = value.modPow(q.add(BigInteger.ONE).shiftRight(1), p);
		BigInteger t = value.modPow(q, p);
		int m = s;
		while (!t.equals(BigInteger.ONE)) {
			int i = 0;
			BigInteger t2 = t;
			while (!t2.equals(BigInteger.ONE)) {
				t2 = t2.multiply(t2).mod(p);
				i++;
			}
			BigInteger b = c.modPow(BigInteger.ONE.shiftLeft(m - i - 1), p);
			r = r.multiply(b).mod(p);
			c = b.multiply(b).mod(p);
			t = t.multiply(c).mod(p);
			m = i;
		}
		return of(r);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Characteristic2FieldElement && prime.equals(((Characteristic2FieldElement) other).prime)
				&& value.equals(((Characteristic2FieldElement) other).value);
	}

	@Override
	public int hashCode() {
		return prime.hashCode() ^ value.hashCode();
	}
}
