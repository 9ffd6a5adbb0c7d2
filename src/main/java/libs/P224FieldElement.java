/*
 * Element of the prime field of the P-224 curve, held as seven 32-bit limbs with the least
 * significant limb first. The BigInteger constructor rejects values outside 0 to modulus minus 1.
 * It subtracts PRIME once if the limbs still compare at or above it. Arithmetic methods call
 * AbstractKeyAgreement, AppUtils or ByteReader routines that write into fresh seven-limb arrays
 * and wrap them in new instances, so this.limbs is read but not written. Division multiplies by an
 * inverse, and sqrt runs a quadratic-residue test and then a randomized search.
 */
package libs;

import java.math.BigInteger;
import java.util.Random;

public final class P224FieldElement extends FieldElement
{
	public static final BigInteger MODULUS = P224Curve.Q;
	public final int[] limbs;

	public P224FieldElement(BigInteger x)
	{
		super((byte) 8);
		// The valid range runs from 0 to the modulus minus 1; null and negative values also fail.
		if ((x == null) || (x.signum() < 0) || (x.compareTo(MODULUS) >= 0))
		{
			ErrorThrower.illegalArgument("x value invalid for SecP224R1FieldElement");
			throw null;
		}
		int[] t = AppUtils.toFieldArray(x);
		// The comparison with PRIME is made only when the top limb is all ones; otherwise the
		// limbs are kept as they are.
		if (t[6] == -1)
		{
			int[] m = AbstractKeyAgreement.PRIME;
			if (AppUtils.fieldGreaterOrEqual(t, m))
			{
				// Subtracts PRIME limb by limb. Each difference is taken in 64 bits, and its
				// signed shift right by 32 (0 or -1) carries the borrow into the next limb: 0 - 1
				// is stored as 0xFFFFFFFF with borrow -1.
				long borrow = (t[0] & 0xFFFFFFFFL) - (m[0] & 0xFFFFFFFFL);
				t[0] = ((int) borrow);
				borrow = (t[1] & 0xFFFFFFFFL) - (m[1] & 0xFFFFFFFFL) + (borrow >> 32);
				t[1] = ((int) borrow);
				borrow = (t[2] & 0xFFFFFFFFL) - (m[2] & 0xFFFFFFFFL) + (borrow >> 32);
				t[2] = ((int) borrow);
				borrow = (t[3] & 0xFFFFFFFFL) - (m[3] & 0xFFFFFFFFL) + (borrow >> 32);
				t[3] = ((int) borrow);
				borrow = (t[4] & 0xFFFFFFFFL) - (m[4] & 0xFFFFFFFFL) + (borrow >> 32);
				t[4] = ((int) borrow);
				borrow = (t[5] & 0xFFFFFFFFL) - (m[5] & 0xFFFFFFFFL) + (borrow >> 32);
				t[5] = ((int) borrow);
				borrow = (t[6] & 0xFFFFFFFFL) - (m[6] & 0xFFFFFFFFL) + (borrow >> 32);
				t[6] = ((int) borrow);
			}
		}
		this.limbs = t;
	}

	/**
	 * Wraps the array as given, without copying or reducing it; callers must pass seven limbs
	 * already below PRIME.
	 */
	public P224FieldElement(int[] limbs)
	{
		super((byte) 8);
		this.limbs = limbs;
	}

	@Override
	public int getFieldSize()
	{
		return MODULUS.bitLength();
	}

	@Override
	public FieldElement multiply(FieldElement b)
	{
		int[] c = new int[7];
		AbstractKeyAgreement.multiply(this.limbs, ((P224FieldElement) b).limbs, c);
		return new P224FieldElement(c);
	}

	@Override
	public FieldElement add(FieldElement b)
	{
		int[] c = new int[7];
		AbstractKeyAgreement.add(this.limbs, ((P224FieldElement) b).limbs, c);
		return new P224FieldElement(c);
	}

	@Override
	public FieldElement subtract(FieldElement b)
	{
		int[] c = new int[7];
		AbstractKeyAgreement.subtract(this.limbs, ((P224FieldElement) b).limbs, c);
		return new P224FieldElement(c);
	}

	@Override
	public FieldElement divide(FieldElement b)
	{
		int[] c = new int[7];
		int[] bb = ((P224FieldElement) b).limbs;
		// a / b is computed as a times the inverse of b; the inverse goes into c, and the product
		// is written back into c.
		ByteReader.invert(AbstractKeyAgreement.PRIME, bb, c);
		AbstractKeyAgreement.multiply(c, this.limbs, c);
		return new P224FieldElement(c);
	}

	@Override
	public FieldElement negate()
	{
		int[] c = new int[7];
		int[] a = this.limbs;
		// Zero stays zero; any other value becomes PRIME minus a, which stays in range.
		if (AppUtils.isZero(a))
		{
			c[0] = 0;
			c[1] = 0;
			c[2] = 0;
			c[3] = 0;
			c[4] = 0;
			c[5] = 0;
			c[6] = 0;
		}
		else
		{
			AppUtils.sub224(AbstractKeyAgreement.PRIME, a, c);
		}
		return new P224FieldElement(c);
	}

	@Override
	public FieldElement square()
	{
		int[] c = new int[7];
		AbstractKeyAgreement.square(this.limbs, c);
		return new P224FieldElement(c);
	}

	@Override
	public FieldElement invert()
	{
		int[] c = new int[7];
		ByteReader.invert(AbstractKeyAgreement.PRIME, this.limbs, c);
		return new P224FieldElement(c);
	}

	@Override
	public FieldElement sqrt()
	{
		int[] p = AbstractKeyAgreement.PRIME;
		int[] x = this.limbs;
		// Zero and one are their own square roots.
		if ((AppUtils.isZero(x)) || (AppUtils.isOne(x)))
		{
			return this;
		}
		int[] x1 = new int[7];
		if (AppUtils.isZero(x))
		{
			x1[0] = 0;
			x1[1] = 0;
			x1[2] = 0;
			x1[3] = 0;
			x1[4] = 0;
			x1[5] = 0;
			x1[6] = 0;
		}
		else
		{
			// x1 holds the negation of x, PRIME minus x.
			AppUtils.sub224(p, x, x1);
		}
		// random starting value below the modulus
		Random r = new Random();
		int[] t = new int[7];
		// Spreads the top set bit of PRIME's highest limb into every lower bit (0x00400000 becomes
		// 0x007FFFFF), so random top limbs seldom exceed it.
		int u = p[6];
		u |= (u >>> 1);
		u |= (u >>> 2);
		u |= (u >>> 4);
		u |= (u >>> 8);
		u |= (u >>> 16);
		// Draws again until t is below PRIME.
		do
		{
			for (int i = 0; i != t.length; i++)
			{
				t[i] = r.nextInt();
			}
			t[6] &= u;
		}
		while (BinaryMath.isGreaterOrEqual(7, t, p));
		int[] t3 = new int[7];
		int[] alpha = new int[7];
		int[] tt = new int[7];
		// raise x to (p - 1) / 2 to check that it is a quadratic residue
		AppUtils.copy224(x, alpha);
		// Each round saves alpha, squares it 2^i times and multiplies by the saved value. If the
		// exponent of x was 2^(2^i) - 1 it becomes 2^(2^(i+1)) - 1, so after seven rounds it is
		// 2^128 - 1.
		for (int i = 0; i < 7; i++)
		{
			AppUtils.copy224(alpha, tt);
			int j = 1 << i;
			int[] wide = new int[14];
			AppUtils.square224(alpha, wide);
			AbstractKeyAgreement.reduce(wide, alpha);
			while (--j > 0)
			{
				AppUtils.square224(alpha, wide);
				AbstractKeyAgreement.reduce(wide, alpha);
			}
			AbstractKeyAgreement.multiply(alpha, tt, alpha);
		}
		int[] wide = new int[14];
		AppUtils.square224(alpha, wide);
		AbstractKeyAgreement.reduce(wide, alpha);
		// One squaring above plus 94 in this loop gives 95, so the exponent is 2^95 * (2^128 - 1).
		int j = 95;
		while (--j > 0)
		{
			AppUtils.square224(alpha, wide);
			AbstractKeyAgreement.reduce(wide, alpha);
		}
		// A value that is not a quadratic residue has no square root, so null is returned.
		if (!AppUtils.isOne(alpha))
		{
			return null;
		}
		// Each pass runs a sequence from candidate t; if no step makes m zero, t moves to the next
		// value and the pass repeats.
		for (;;)
		{
			int[] m = new int[7];
			AppUtils.copy224(t, m);
			int[] v = new int[7];
			v[0] = 1;
			int[] w = new int[7];
			AppUtils.copy224(x1, w);
			int[] abm = new int[7];
			int[] avm = new int[7];
			// The first seven rounds use the same doubling pattern as the exponentiation above,
			// advancing m and v by 2^i steps per round.
			for (int i = 0; i < 7; i++)
			{
				AppUtils.copy224(m, abm);
				AppUtils.copy224(v, avm);
				for (int j2 = 0; j2 < 1 << i; j2++)
				{
					AbstractKeyAgreement.multiply(v, m, v);
					AbstractKeyAgreement.twice(v, v);
					AbstractKeyAgreement.square(m, t3);
					AbstractKeyAgreement.add(w, t3, m);
					AbstractKeyAgreement.multiply(w, t3, w);
					AbstractKeyAgreement.reduce32(BinaryMath.shiftRight2(7, w), w);
				}
				AbstractKeyAgreement.multiply(v, avm, t3);
				AbstractKeyAgreement.multiply(t3, x1, t3);
				AbstractKeyAgreement.multiply(m, abm, w);
				AbstractKeyAgreement.add(w, t3, w);
				AbstractKeyAgreement.multiply(m, avm, t3);
				AppUtils.copy224(w, m);
				AbstractKeyAgreement.multiply(v, abm, v);
				AbstractKeyAgreement.add(v, t3, v);
				AbstractKeyAgreement.square(v, w);
				AbstractKeyAgreement.multiply(w, x1, w);
			}
			int[] m2 = new int[7];
			int[] v2 = new int[7];
			for (int j3 = 1; j3 < 96; j3++)
			{
				AppUtils.copy224(m, m2);
				AppUtils.copy224(v, v2);
				AbstractKeyAgreement.multiply(v, m, v);
				AbstractKeyAgreement.twice(v, v);
				AbstractKeyAgreement.square(m, t3);
				AbstractKeyAgreement.add(w, t3, m);
				AbstractKeyAgreement.multiply(w, t3, w);
				AbstractKeyAgreement.reduce32(BinaryMath.shiftRight2(7, w), w);
				// When m reaches zero, the inverse of v2 times m2 is a candidate root. It is
				// returned only if its square equals x; otherwise the result is null.
				if (AppUtils.isZero(m))
				{
					ByteReader.invert(p, v2, t3);
					AbstractKeyAgreement.multiply(t3, m2, t3);
					AbstractKeyAgreement.square(t3, t);
					if (AppUtils.fieldEquals(x, t)) {
						return new P224FieldElement(t3);
					}
					return null;
				}
			}
			// The next candidate is t + 1; it is reduced by PRIME if the increment carried out or
			// the top limb is all ones and t is at or above PRIME.
			if ((BinaryMath.incrementInto(7, t, t) == 0) && ((t[6] != -1) || (!AppUtils.fieldGreaterOrEqual(t, p)))) {
				continue;
			}
			AbstractKeyAgreement.subtractModulus(t);
		}
	}

	@Override
	public boolean testBitZero()
	{
		// Parity comes from the lowest bit of the limbs.
		return AppUtils.lowBit(this.limbs) == 1;
	}

	@Override
	public BigInteger toBigInteger()
	{
		return AppUtils.toBigInteger(this.limbs);
	}

	@Override
	public boolean isOne()
	{
		return AppUtils.isOne(this.limbs);
	}

	@Override
	public boolean isZero()
	{
		return AppUtils.isZero(this.limbs);
	}

	@Override
	public boolean equals(java.lang.Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof P224FieldElement))
		{
			return false;
		}
		P224FieldElement other = (P224FieldElement) o;
		return AppUtils.fieldEquals(this.limbs, other.limbs);
	}

	@Override
	public int hashCode()
	{
		// Hashes the modulus and the seven limbs together, so elements with equal limbs get equal
		// hashes.
		return MODULUS.hashCode() ^ DeviceInfo.ints(7, this.limbs);
	}


	@Override
	public FieldElement addOne()
	{
		int[] c= new int[7];
		// Adds one. A carry out of the top limb, or a sum at or above PRIME (checked only when the
		// top limb is all ones), is reduced by subtracting PRIME.
		if ( BinaryMath.incrementInto(7, limbs, c) != 0 || ( c[6] == -1 && AppUtils.fieldGreaterOrEqual(c, AbstractKeyAgreement.PRIME)))
		{
			AbstractKeyAgreement.subtractModulus(c);
		}
		return new P224FieldElement(c);
	}
}
