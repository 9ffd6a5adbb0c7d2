/*
 * Element of the secp224k1 prime field held as seven 32-bit limbs, with the arithmetic done by
 * BouncyCastle's SecP224K1Field and the project helpers AppUtils, BinaryMath and ByteReader. Every
 * operation writes into a newly allocated 7-int array and wraps it in a new element, and no method
 * here writes into an existing element's limbs. Binary operations expect the other operand to be a
 * SecP224K1FieldElement, and add and addOne correct sums that overflow or reach
 * ByteReader.PRIME_LIMBS.
 */
package libs;

import java.math.BigInteger;

import org.bouncycastle.math.ec.custom.sec.SecP224K1Curve;
import org.bouncycastle.math.ec.custom.sec.SecP224K1Field;

public final class SecP224K1FieldElement extends FieldElement {
    /**
     * ORDER is the curve's field modulus q; accepted values run from 0 to ORDER − 1, and
     * getFieldSize reports its bit length.
     */
    public static final BigInteger ORDER = SecP224K1Curve.q;
    /**
     * Used only by sqrt, as the factor that turns the first square-root candidate into the second.
     */
    public static final int[] REDUCTION_TABLE = {868209154, -587542221, 579297866, -1014948952,
                                                 -1470801668, 514782679, -1897982644};
    /**
     * Seven ints, so 7 × 32 = 224 bits; the int[] constructor stores the caller's array itself,
     * without copying.
     */
    public final int[] limbs;

    public SecP224K1FieldElement(BigInteger bigInteger) {
        super((byte) 8);
        // Null, negative or too large input throws; ORDER itself is rejected because compareTo
        // returns 0.
        if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.compareTo(ORDER) >= 0) {
            ErrorThrower.throwIllegalArgumentMessage(
                    "x value invalid for SecP224K1FieldElement");
            throw null;
        }
        int[] x = AppUtils.toFieldArray(bigInteger);
        // The full PRIME_LIMBS comparison runs only when the top limb is -1, and a value at or
        // above it gets BinaryMath.addWord with 6803.
        if (x[6] == -1 && AppUtils.fieldGreaterOrEqual(x, ByteReader.PRIME_LIMBS)) {
            BinaryMath.addWord(7, 6803, x);
        }
        this.limbs = x;
    }

    /**
     * No range check is done here; within this class the arrays come from field routines that
     * write into fresh 7-int buffers.
     */
    public SecP224K1FieldElement(int[] limbs) {
        super((byte) 8);
        this.limbs = limbs;
    }

    @Override
    public final boolean isZero() {
        return AppUtils.isZero(this.limbs);
    }

    @Override
    public final boolean isOne() {
        return AppUtils.isOne(this.limbs);
    }

    @Override
    public final BigInteger toBigInteger() {
        return AppUtils.toBigInteger(this.limbs);
    }

    @Override
    public final int getFieldSize() {
        // For secp224k1 this is 224, recomputed from ORDER on each call.
        return ORDER.bitLength();
    }

    @Override
    public final boolean testBitZero() {
        // True only when BinaryMath.isOdd returns 1.
        return BinaryMath.isOdd(this.limbs) == 1;
    }

    @Override
    public final FieldElement sqrt() {
        int[] x = this.limbs;
        // 0 and 1 are their own square roots, so they return this without running the chain.
        if (AppUtils.isZero(x) || AppUtils.isOne(x)) {
            return this;
        }
        // The fixed chain of square, multiply and squareN calls reuses t1 to t5 in place, so reordering
        // any step changes the result.
        int[] t1 = new int[7];
        SecP224K1Field.square(x, t1);
        SecP224K1Field.multiply(t1, x, t1);
        SecP224K1Field.square(t1, t1);
        SecP224K1Field.multiply(t1, x, t1);
        int[] t2 = new int[7];
        SecP224K1Field.square(t1, t2);
        SecP224K1Field.multiply(t2, x, t2);
        int[] t3 = new int[7];
        SecP224K1Field.squareN(t2, 4, t3);
        SecP224K1Field.multiply(t3, t2, t3);
        int[] t4 = new int[7];
        SecP224K1Field.squareN(t3, 3, t4);
        SecP224K1Field.multiply(t4, t1, t4);
        SecP224K1Field.squareN(t4, 8, t4);
        SecP224K1Field.multiply(t4, t3, t4);
        SecP224K1Field.squareN(t4, 4, t3);
        SecP224K1Field.multiply(t3, t2, t3);
        SecP224K1Field.squareN(t3, 19, t2);
        SecP224K1Field.multiply(t2, t4, t2);
        int[] t5 = new int[7];
        SecP224K1Field.squareN(t2, 42, t5);
        SecP224K1Field.multiply(t5, t2, t5);
        SecP224K1Field.squareN(t5, 23, t2);
        SecP224K1Field.multiply(t2, t3, t2);
        SecP224K1Field.squareN(t2, 84, t3);
        SecP224K1Field.multiply(t3, t5, t3);
        SecP224K1Field.squareN(t3, 20, t3);
        SecP224K1Field.multiply(t3, t4, t3);
        SecP224K1Field.squareN(t3, 3, t3);
        SecP224K1Field.multiply(t3, x, t3);
        SecP224K1Field.squareN(t3, 2, t3);
        SecP224K1Field.multiply(t3, x, t3);
        SecP224K1Field.squareN(t3, 4, t3);
        SecP224K1Field.multiply(t3, t1, t3);
        SecP224K1Field.square(t3, t3);
        SecP224K1Field.square(t3, t5);
        // The candidate t3 is accepted only if square maps it back to x.
        if (AppUtils.fieldEquals(x, t5)) {
            return new SecP224K1FieldElement(t3);
        }
        // The second candidate is t3 times REDUCTION_TABLE, checked the same way; null means
        // neither candidate squared back to x.
        SecP224K1Field.multiply(t3, REDUCTION_TABLE, t3);
        SecP224K1Field.square(t3, t5);
        if (AppUtils.fieldEquals(x, t5)) {
            return new SecP224K1FieldElement(t3);
        }
        return null;
    }

    @Override
    public final FieldElement square() {
        // Squares into a fresh array, leaving this element unchanged.
        int[] z = new int[7];
        SecP224K1Field.square(this.limbs, z);
        return new SecP224K1FieldElement(z);
    }

    @Override
    public final FieldElement multiply(FieldElement other) {
        int[] z = new int[7];
        // other is cast, so mixing in a different FieldElement subclass throws ClassCastException.
        // This also applies to add, subtract and divide.
        SecP224K1Field.multiply(this.limbs, ((SecP224K1FieldElement) other).limbs, z);
        return new SecP224K1FieldElement(z);
    }

    @Override
    public final FieldElement negate() {
        int[] z = new int[7];
        int[] x = this.limbs;
        // When AppUtils.isZero holds, the result is all-zero limbs and AppUtils.sub224 is skipped.
        if (AppUtils.isZero(x)) {
            z[6] = 0;
            z[4] = 0;
            z[3] = 0;
            z[2] = 0;
            z[1] = 0;
            z[0] = 0;
            z[5] = 0;
        } else {
            // PRIME_LIMBS minus x gives the negation; zero is handled separately so it stays zero
            // rather than becoming PRIME_LIMBS, a value the BigInteger constructor would reject.
            AppUtils.sub224(ByteReader.PRIME_LIMBS, x, z);
        }
        return new SecP224K1FieldElement(z);
    }

    @Override
    public final FieldElement invert() {
        int[] z = new int[7];
        // The modular inverse of limbs, computed against PRIME_LIMBS, is written into z.
        ByteReader.invert(ByteReader.PRIME_LIMBS, this.limbs, z);
        return new SecP224K1FieldElement(z);
    }

    @Override
    public final FieldElement subtract(FieldElement other) {
        int[] z = new int[7];
        SecP224K1Field.subtract(this.limbs, ((SecP224K1FieldElement) other).limbs, z);
        return new SecP224K1FieldElement(z);
    }

    @Override
    public final FieldElement add(FieldElement other) {
        int[] z = new int[7];
        // The correction applies when addWide reports a carry out of the seven limbs, or when the
        // top limb is -1 and z is at least PRIME_LIMBS; the && means the full comparison runs only
        // in that case.
        if (AppUtils.addWide(this.limbs, ((SecP224K1FieldElement) other).limbs, z) != 0
            || (z[6] == -1 && AppUtils.fieldGreaterOrEqual(z,
                                                           ByteReader.PRIME_LIMBS))) {
            BinaryMath.addWord(7, 6803, z);
        }
        return new SecP224K1FieldElement(z);
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        // Compares limb contents, matching hashCode, so two distinct objects with the same limbs
        // are equal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SecP224K1FieldElement)) {
            return false;
        }
        return AppUtils.fieldEquals(this.limbs, ((SecP224K1FieldElement) obj).limbs);
    }

    @Override
    public final FieldElement addOne() {
        int[] z = new int[7];
        // Same correction rule as add, applied to the result of BinaryMath.incrementInto.
        if (BinaryMath.incrementInto(7, this.limbs, z) != 0
            || (z[6] == -1 && AppUtils.fieldGreaterOrEqual(z,
                                                           ByteReader.PRIME_LIMBS))) {
            BinaryMath.addWord(7, 6803, z);
        }
        return new SecP224K1FieldElement(z);
    }

    @Override
    public final int hashCode() {
        // Equal limb arrays give equal hashes; ORDER's hash is mixed in as a constant.
        return ORDER.hashCode() ^ DeviceInfo.ints(7, this.limbs);
    }

    @Override
    public final FieldElement divide(FieldElement other) {
        int[] z = new int[7];
        // invert runs on the divisor first, and its output is then combined with this by multiply. The
        // two steps cannot swap.
        ByteReader.invert(ByteReader.PRIME_LIMBS,
                                                ((SecP224K1FieldElement) other).limbs,
                                                z);
        SecP224K1Field.multiply(z, this.limbs, z);
        return new SecP224K1FieldElement(z);
    }
}
