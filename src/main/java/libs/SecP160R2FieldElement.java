/*
 * Implements arithmetic in the secp160r2 prime field on values stored as five 32-bit limbs, with
 * limbs[4] treated as the top word. Each arithmetic operation allocates a fresh five-int array,
 * computes into it with the static limb helpers of FieldElement, HtmlBuilder, BinaryMath and
 * ByteReader, and wraps it in a new element, so the methods shown never write to an existing
 * element's limbs. Values are kept below the prime, which lets equality and hashing compare limbs
 * directly. Binary operations cast their argument, so passing another FieldElement type throws
 * ClassCastException.
 */
package libs;

import java.math.BigInteger;

public final class SecP160R2FieldElement extends FieldElement {
    public static final BigInteger ORDER = Secp160r2Constants.PRIME;
    public final int[] limbs;

    public SecP160R2FieldElement(BigInteger x) {
        super((byte) 8);
        // Rejects null, negative values and values not below ORDER before any limb conversion.
        if (x == null || x.signum() < 0 || x.compareTo(ORDER) >= 0) {
            ErrorThrower.throwIllegalArgumentMessage("x value invalid for SecP160R2FieldElement");
            throw null;
        }
        int[] t = HtmlBuilder.limbsFromBigInteger(x);
        // The all-ones top-word test is a cheap filter before the full compare; a value reaching
        // the prime has the prime subtracted once.
        if (t[4] == 0xFFFFFFFF && HtmlBuilder.limbsGreaterOrEqual(t, FieldElement.PRIME_LIMBS)) {
            HtmlBuilder.subtractInPlace(FieldElement.PRIME_LIMBS, t);
        }
        this.limbs = t;
    }

    /**
     * Adopts the array without copying, so callers must pass five reduced limbs and must not
     * change them afterwards.
     */
    public SecP160R2FieldElement(int[] l) {
        super((byte) 8);
        this.limbs = l;
    }

    @Override
    public final FieldElement sqrt() {
        int[] a = this.limbs;
        // Zero and one are their own square roots.
        if (HtmlBuilder.limbsAreZero(a) || HtmlBuilder.limbsAreOne(a)) {
            return this;
        }
        // Square-and-multiply chain: squareLimbsN(n, ...) squares n times, and each multiply folds
        // in a saved power (x1, t2, t3, t6), leaving a fixed power of a in t3.
        int[] x1 = new int[5];
        FieldElement.squareLimbs(a, x1);
        FieldElement.multiplyLimbs(x1, a, x1);
        int[] t2 = new int[5];
        FieldElement.squareLimbs(x1, t2);
        FieldElement.multiplyLimbs(t2, a, t2);
        int[] t3 = new int[5];
        FieldElement.squareLimbs(t2, t3);
        FieldElement.multiplyLimbs(t3, a, t3);
        int[] t6 = new int[5];
        FieldElement.squareLimbsN(3, t3, t6);
        FieldElement.multiplyLimbs(t6, t2, t6);
        FieldElement.squareLimbsN(7, t6, t3);
        FieldElement.multiplyLimbs(t3, t6, t3);
        FieldElement.squareLimbsN(3, t3, t6);
        FieldElement.multiplyLimbs(t6, t2, t6);
        int[] t12 = new int[5];
        FieldElement.squareLimbsN(14, t6, t12);
        FieldElement.multiplyLimbs(t12, t3, t12);
        FieldElement.squareLimbsN(31, t12, t3);
        FieldElement.multiplyLimbs(t3, t12, t3);
        FieldElement.squareLimbsN(62, t3, t12);
        FieldElement.multiplyLimbs(t12, t3, t12);
        FieldElement.squareLimbsN(3, t12, t3);
        FieldElement.multiplyLimbs(t3, t2, t3);
        FieldElement.squareLimbsN(18, t3, t3);
        FieldElement.multiplyLimbs(t3, t6, t3);
        FieldElement.squareLimbsN(2, t3, t3);
        FieldElement.multiplyLimbs(t3, a, t3);
        FieldElement.squareLimbsN(3, t3, t3);
        FieldElement.multiplyLimbs(t3, x1, t3);
        FieldElement.squareLimbsN(6, t3, t3);
        FieldElement.multiplyLimbs(t3, t2, t3);
        FieldElement.squareLimbsN(2, t3, t3);
        FieldElement.multiplyLimbs(t3, a, t3);
        // The candidate is checked by squaring it into x1; when that differs from a, a has no root
        // and null is returned, which callers must handle.
        FieldElement.squareLimbs(t3, x1);
        if (HtmlBuilder.limbsEqual(a, x1)) {
            return new SecP160R2FieldElement(t3);
        }
        return null;
    }

    @Override
    public final BigInteger toBigInteger() {
        return HtmlBuilder.limbsToBigInteger(this.limbs);
    }

    @Override
    public final FieldElement square() {
        int[] z = new int[5];
        FieldElement.squareLimbs(this.limbs, z);
        return new SecP160R2FieldElement(z);
    }

    @Override
    public final boolean isOne() {
        return HtmlBuilder.limbsAreOne(this.limbs);
    }

    @Override
    public final boolean isZero() {
        return HtmlBuilder.limbsAreZero(this.limbs);
    }

    @Override
    public final FieldElement multiply(FieldElement b) {
        int[] z = new int[5];
        FieldElement.multiplyLimbs(this.limbs, ((SecP160R2FieldElement) b).limbs, z);
        return new SecP160R2FieldElement(z);
    }

    @Override
    public final FieldElement negate() {
        int[] z = new int[5];
        int[] a = this.limbs;
        // Zero stays zero, because subtracting it from the prime would give limbs equal to the
        // prime, outside the reduced range.
        if (HtmlBuilder.limbsAreZero(a)) {
            z[0] = 0;
            z[1] = 0;
            z[2] = 0;
            z[3] = 0;
            z[4] = 0;
        } else {
            HtmlBuilder.subtractLimbsInto(FieldElement.PRIME_LIMBS, a, z);
        }
        return new SecP160R2FieldElement(z);
    }

    @Override
    public final FieldElement invert() {
        int[] z = new int[5];
        ByteReader.invert(FieldElement.PRIME_LIMBS, this.limbs, z);
        return new SecP160R2FieldElement(z);
    }

    @Override
    public final boolean testBitZero() {
        return HtmlBuilder.lowestBit(this.limbs) == 1;
    }

    @Override
    public final FieldElement subtract(FieldElement b) {
        int[] z = new int[5];
        FieldElement.subtractLimbs(this.limbs, ((SecP160R2FieldElement) b).limbs, z);
        return new SecP160R2FieldElement(z);
    }

    @Override
    public final FieldElement add(FieldElement b) {
        int[] z = new int[5];
        int[] a = this.limbs;
        int[] c = ((SecP160R2FieldElement) b).limbs;
        // A carry out of 160 bits, or a sum at or above the prime, triggers one reduction step
        // through addWord.
        if (HtmlBuilder.addLimbs(a, c, z) != 0
                || (z[4] == 0xFFFFFFFF && HtmlBuilder.limbsGreaterOrEqual(z, FieldElement.PRIME_LIMBS))) {
            BinaryMath.addWord(5, 21389, z);
        }
        return new SecP160R2FieldElement(z);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SecP160R2FieldElement)) {
            return false;
        }
        return HtmlBuilder.limbsEqual(this.limbs, ((SecP160R2FieldElement) o).limbs);
    }

    @Override
    public final FieldElement addOne() {
        int[] z = new int[5];
        int[] x = this.limbs;
        if (BinaryMath.incrementInto(5, x, z) != 0
                || (z[4] == 0xFFFFFFFF && HtmlBuilder.limbsGreaterOrEqual(z, FieldElement.PRIME_LIMBS))) {
            BinaryMath.addWord(5, 21389, z);
        }
        return new SecP160R2FieldElement(z);
    }

    @Override
    public final int hashCode() {
        // Equal elements share limbs, so XOR with ORDER's hash keeps hashCode consistent with
        // equals.
        return ORDER.hashCode() ^ DeviceInfo.ints(5, this.limbs);
    }

    @Override
    public final FieldElement divide(FieldElement b) {
        int[] z = new int[5];
        ByteReader.invert(FieldElement.PRIME_LIMBS, ((SecP160R2FieldElement) b).limbs, z);
        // Division multiplies this by the inverse of b, reusing z as both input and output.
        FieldElement.multiplyLimbs(z, this.limbs, z);
        return new SecP160R2FieldElement(z);
    }

    @Override
    public final int getFieldSize() {
        return ORDER.bitLength();
    }
}
