/*
 * Implements FieldElement arithmetic for the P-256 prime. Limb-level work goes to LimbOps and
 * inversion goes to ByteReader.invert, and each result array is wrapped in a new instance. The
 * BigInteger constructor validates and converts its input. The int[] constructor stores the given
 * array itself, with no copy and no range check. Addition and negation keep results in range here,
 * while subtraction, multiplication and squaring leave reduction to LimbOps.
 */
package libs;

import java.math.BigInteger;

/**
 * Field element modulo the P-256 prime, held as eight 32-bit int limbs with limb 7 the highest.
 * Every arithmetic method returns a new element and leaves this one unchanged.
 */
final public class P256FieldElement
    extends FieldElement
{
    /**
     * Built from PRIME_LIMBS, so the range check and getFieldSize use the same prime as the limb
     * code.
     */
    public static final BigInteger modulus = LimbOps.toBigInteger(LimbOps.PRIME_LIMBS);
    public final int[] limbs;

    public P256FieldElement(BigInteger x)
    {
        super((byte) 8);
        // Only 0 <= x < p is accepted; the throw null after the helper call ends the branch for
        // the compiler.
        if (x == null || x.signum() < 0 || x.compareTo(modulus) >= 0)
        {
            ErrorThrower.throwIllegalArgumentMessage("x value invalid for SecP256R1FieldElement");
            throw null;
        }
        int[] value = BinaryMath.toIntArray(256, x);
        // bring a value that is not below the prime back into range
        if (value[7] == -1)
        {
            // A top limb of -1 is all ones, which is also the prime's top limb; any value with a
            // smaller top limb is below the prime, so the full comparison is skipped.
            int[] prime = LimbOps.PRIME_LIMBS;
            if (LimbOps.isGreaterOrEqual(value, prime))
            {
                LimbOps.subtractFrom(prime, value);
            }
        }
        limbs = value;
    }

    /**
     * Later changes to the passed array show through this element.
     */
    public P256FieldElement(int[] x)
    {
        super((byte) 8);
        limbs = x;
    }

    @Override
    public boolean isZero()
    {
        return LimbOps.isZero(limbs);
    }

    @Override
    public boolean isOne()
    {
        return LimbOps.isOne(limbs);
    }

    @Override
    public boolean testBitZero()
    {
        // True when the stored value is odd.
        return LimbOps.lowestBit(limbs) == 1;
    }

    @Override
    public BigInteger toBigInteger()
    {
        return LimbOps.toBigInteger(limbs);
    }

    @Override
    public int getFieldSize()
    {
        return modulus.bitLength();
    }

    @Override
    public FieldElement add(FieldElement b)
    {
        int[] r = new int[8];
        int[] carry = ((P256FieldElement)b).limbs;
        // A carry out of the top limb means the sum passed 2^256. Without a carry, a sum whose top
        // limb is all ones may still be at or above the prime. Either case sends r through
        // LimbOps.reduce.
        if (LimbOps.add(limbs, carry, r) != 0 || (r[7] == -1 && LimbOps.isGreaterOrEqual(r, LimbOps.PRIME_LIMBS)))
        {
            LimbOps.reduce(r);
        }
        return new P256FieldElement(r);
    }

    @Override
    public FieldElement subtract(FieldElement b)
    {
        int[] r = new int[8];
        int[] carry = ((P256FieldElement)b).limbs;
        LimbOps.subMod(limbs, carry, r);
        return new P256FieldElement(r);
    }

    @Override
    public FieldElement multiply(FieldElement b)
    {
        int[] r = new int[8];
        int[] carry = ((P256FieldElement)b).limbs;
        LimbOps.multiply(limbs, carry, r);
        return new P256FieldElement(r);
    }

    @Override
    public FieldElement divide(FieldElement b)
    {
        int[] r = new int[8];
        // Computes a / b as the inverse of b, written into r, multiplied by this element's limbs.
        ByteReader.invert(LimbOps.PRIME_LIMBS, ((P256FieldElement)b).limbs, r);
        LimbOps.multiply(r, limbs, r);
        return new P256FieldElement(r);
    }

    @Override
    public FieldElement negate()
    {
        int[] r = new int[8];
        int[] _this = limbs;
        // Zero maps to zero, because subtracting it from the prime would give p itself, which is
        // outside the range.
        if (LimbOps.isZero(_this))
        {
            java.util.Arrays.fill(r, 0);
        }
        else
        {
            LimbOps.subtract(LimbOps.PRIME_LIMBS, _this, r);
        }
        return new P256FieldElement(r);
    }

    @Override
    public FieldElement square()
    {
        int[] r = new int[8];
        LimbOps.square(limbs, r);
        return new P256FieldElement(r);
    }

    @Override
    public FieldElement invert()
    {
        int[] r = new int[8];
        ByteReader.invert(LimbOps.PRIME_LIMBS, limbs, r);
        return new P256FieldElement(r);
    }

    /**
     * return a sqrt root - the routine verifies that the calculation returns the right value - if
     * none exists it returns null.
     */
    @Override
    public FieldElement sqrt()
    {
        int[] _this = limbs;
        if (LimbOps.isZero(_this) || LimbOps.isOne(_this))
        {
            // 0 and 1 are their own square roots, so this instance is returned as it is.
            return this;
        }

        int[] c = _this;
        int[] tt32 = new int[8];
        int[] tt48 = new int[8];
        LimbOps.square(c, tt32); // 2^2-1
        LimbOps.multiply(tt32, c, tt32);
        LimbOps.squareN(2, tt32, tt48); // 2^4 - 2^0
        LimbOps.multiply(tt48, tt32, tt48);
        // From here on, each squareN(k) followed by a multiply doubles the run of ones in the
        // exponent: this step yields c^(2^8-1), and the next two yield c^(2^16-1) and c^(2^32-1).
        LimbOps.squareN(4, tt48, tt32);
        LimbOps.multiply(tt32, tt48, tt32);
        LimbOps.squareN(8, tt32, tt48);
        LimbOps.multiply(tt48, tt32, tt48);
        LimbOps.squareN(16, tt48, tt32);
        LimbOps.multiply(tt32, tt48, tt32);
        // Shifting the exponent by 32 and multiplying by c gives exponent 2^64 - 2^32 + 1; the
        // next pair gives 2^160 - 2^128 + 2^96 + 1.
        LimbOps.squareN(32, tt32, tt32);
        LimbOps.multiply(tt32, c, tt32);
        LimbOps.squareN(96, tt32, tt32);
        LimbOps.multiply(tt32, c, tt32);
        // The final exponent is 2^254 - 2^222 + 2^190 + 2^94, which equals (p+1)/4; because p is 3
        // mod 4, this power is a root whenever one exists.
        LimbOps.squareN(94, tt32, tt32);

        LimbOps.square(tt32, tt48);

        // Squaring the candidate and comparing it to c rejects non-residues, for which the power
        // gives a root of -c instead.
        if (LimbOps.isEqual(c, tt48))
        {
            return new P256FieldElement(tt32);
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean equals(java.lang.Object other)
    {
        if (other == this)
        {
            return true;
        }

        if (!(other instanceof P256FieldElement))
        {
            return false;
        }

        P256FieldElement o = (P256FieldElement)other;

        // Limb-by-limb comparison matches numeric equality only while both values are below the
        // prime.
        return LimbOps.isEqual(limbs, o.limbs);
    }

    @Override
    public FieldElement half() {
        // Halving mod p: an odd x becomes even by adding the odd p, and the shift is then exact.
        // Example: x = 1 gives (1 + p) / 2, and doubling that gives 1 mod p. The result stays
        // below p, so the constructor's range check passes.
        BigInteger x = toBigInteger();
        if (x.testBit(0))
        {
            x = x.add(modulus);
        }
        return new P256FieldElement(x.shiftRight(1));
    }

    @Override
    public int hashCode() {
        // Equal limbs give equal hashes, which keeps this consistent with equals.
        return modulus.hashCode() ^ FeatureFlags2.hash(8, limbs);
    }
}
