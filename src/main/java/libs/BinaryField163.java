/*
 * Elements of the binary field GF(2^163), held as three 64-bit limbs with bit 0 of the value in
 * bit 0 of limbs[0]. Each arithmetic method builds a new element around a fresh array and hands
 * carry-less multiplication, squaring and reduction to BinaryMath. Addition is XOR, so subtract
 * and negate need no work of their own. Sums of products are gathered unreduced in six limbs and
 * reduced to three only once, at the end.
 */
package libs;

import java.math.BigInteger;

public final class BinaryField163 extends FieldElement {
    /**
     * limbs[0] holds bits 0-63, limbs[1] bits 64-127 and limbs[2] bits from 128 up; the BigInteger
     * constructor leaves at most 35 bits in limbs[2].
     */
    public final long[] limbs;

    /**
     * The element one is the limb array {1, 0, 0}.
     */
    @Override
    public final boolean isOne() {
        if (this.limbs[0] != 1) {
            return false;
        }
        for (int i = 1; i < 3; i++) {
            if (this.limbs[i] != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int getFieldSize() {
        return 163;
    }

    public BinaryField163(BigInteger bigInteger) {
        super((byte) 8);
        // Only values from 0 to 2^163-1 pass; null, negative or longer inputs go to ErrorThrower
        // instead.
        if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.bitLength() > 163) {
            ErrorThrower.throwIllegalArgumentMessage("x value invalid for SecT163FieldElement");
            throw null;
        }
        this.limbs = LimbOps.fromBigInteger(bigInteger);
        // fold the bits above 163 back into the lowest limb
        long j = (long) (this.limbs[2] >>> 35);
        long[] jArr = this.limbs;
        jArr[0] = (((j << 7) ^ ((j << 3) ^ j)) ^ (j << 6)) ^ jArr[0];
        this.limbs[2] = this.limbs[2] & 0x7ffffffffL;
    }

    @Override
    public final boolean isZero() {
        return LimbOps.isZero(this.limbs);
    }

    @Override
    public final BigInteger toBigInteger() {
        return LimbOps.toBigInteger(this.limbs);
    }

    /**
     * Keeps the caller's array without copying, so the caller must not change it afterwards.
     */
    public BinaryField163(long[] jArr) {
        super((byte) 8);
        this.limbs = jArr;
    }

    @Override
    public final boolean testBitZero() {
        return (this.limbs[0] & 1) != 0;
    }

    /**
     * Adds by XORing matching limbs, e.g. 0b101 + 0b011 = 0b110.
     */
    @Override
    public final FieldElement add(FieldElement fieldElement) {
        long[] jArr = ((BinaryField163) fieldElement).limbs;
        return new BinaryField163(new long[]{this.limbs[0] ^ jArr[0], this.limbs[1] ^ jArr[1], jArr[2] ^ this.limbs[2]});
    }

    @Override
    public final FieldElement addOne() {
        return new BinaryField163(new long[]{this.limbs[0] ^ 1, this.limbs[1], this.limbs[2]});
    }

    /**
     * Computes this^2 + a*b: the expanded square and the unreduced product are XORed into one
     * zeroed six-limb buffer, then reduced once.
     */
    @Override
    public final FieldElement squarePlusProduct(FieldElement fieldElement, FieldElement fieldElement2) {
        long[] jArr = ((BinaryField163) fieldElement).limbs;
        long[] jArr2 = ((BinaryField163) fieldElement2).limbs;
        long[] jArr3 = new long[6];
        long[] jArr4 = new long[6];
        BinaryMath.expandLimbs6(this.limbs, jArr4);
        BinaryMath.xor6(jArr3, jArr4, jArr3);
        jArr4 = new long[6];
        BinaryMath.multiplyGf2m(jArr, jArr2, jArr4);
        BinaryMath.xor6(jArr3, jArr4, jArr3);
        jArr = new long[3];
        BinaryMath.reduce6to3(jArr3, jArr);
        return new BinaryField163(jArr);
    }

    @Override
    public final FieldElement divide(FieldElement fieldElement) {
        return multiply(fieldElement.invert());
    }

    /**
     * Expands the limbs into six before a single reduction down to three.
     */
    @Override
    public final FieldElement square() {
        long[] jArr = new long[3];
        long[] jArr2 = new long[6];
        BinaryMath.expandLimbs6(this.limbs, jArr2);
        BinaryMath.reduce6to3(jArr2, jArr);
        return new BinaryField163(jArr);
    }

    @Override
    public final FieldElement multiply(FieldElement fieldElement) {
        long[] jArr = new long[3];
        BinaryMath.multiplyAndReduce(this.limbs, ((BinaryField163) fieldElement).limbs, jArr);
        return new BinaryField163(jArr);
    }

    /**
     * Returns this^(2^i) by squaring i times; a count below 1 returns this unchanged.
     */
    @Override
    public final FieldElement squarePow(int i) {
        if (i < 1) {
            return this;
        }
        long[] jArr = new long[3];
        BinaryMath.squareRepeat6(this.limbs, i, jArr);
        return new BinaryField163(jArr);
    }

    @Override
    public final FieldElement sqrt() {
        long[] jArr = new long[3];
        long[] jArr2 = new long[3];
        // The low half of each unshuffled limb is added directly. The high halves are packed,
        // multiplied by BinaryMath.fieldConstants and then added.
        long u0 = CryptoMath.compressBits(this.limbs[0]);
        long u1 = CryptoMath.compressBits(this.limbs[1]);
        // Puts the high 32 bits of u0 in the low word and those of u1 in the high word, mirroring
        // how the low halves are packed below.
        jArr2[0] = u0 >>> 32 | (u1 & -4294967296L);
        long u2 = CryptoMath.compressBits(this.limbs[2]);
        jArr2[1] = u2 >>> 32;
        BinaryMath.multiplyAndReduce(jArr2, BinaryMath.fieldConstants, jArr);
        jArr[0] = jArr[0] ^ ((u0 & 0xffffffffL) | (u1 << 32));
        jArr[1] = jArr[1] ^ (u2 & 0xffffffffL);
        return new BinaryField163(jArr);
    }

    @Override
    public final FieldElement subtract(FieldElement fieldElement) {
        return add(fieldElement);
    }

    /**
     * Inverts as x^(2^163-2). The exponent held by jArr2 after each multiply runs 6, 14, 126,
     * 1022, 2(2^18-1), 2(2^27-1), 2(2^54-1), 2(2^81-1), and the last multiply gives 2(2^162-1) =
     * 2^163-2.
     */
    @Override
    public final FieldElement invert() {
        long[] jArr = new long[3];
        if (!LimbOps.isZero(this.limbs)) {
            long[] jArr2 = new long[3];
            long[] jArr3 = new long[6];
            BinaryMath.expandLimbs6(this.limbs, jArr3);
            BinaryMath.reduce6to3(jArr3, jArr2);
            jArr3 = new long[3];
            BinaryMath.squareRepeat6(jArr2, 1, jArr3);
            BinaryMath.multiplyAndReduce(jArr2, jArr3, jArr2);
            BinaryMath.squareRepeat6(jArr3, 1, jArr3);
            BinaryMath.multiplyAndReduce(jArr2, jArr3, jArr2);
            BinaryMath.squareRepeat6(jArr2, 3, jArr3);
            BinaryMath.multiplyAndReduce(jArr2, jArr3, jArr2);
            BinaryMath.squareRepeat6(jArr3, 3, jArr3);
            BinaryMath.multiplyAndReduce(jArr2, jArr3, jArr2);
            BinaryMath.squareRepeat6(jArr2, 9, jArr3);
            BinaryMath.multiplyAndReduce(jArr2, jArr3, jArr2);
            BinaryMath.squareRepeat6(jArr3, 9, jArr3);
            BinaryMath.multiplyAndReduce(jArr2, jArr3, jArr2);
            BinaryMath.squareRepeat6(jArr2, 27, jArr3);
            BinaryMath.multiplyAndReduce(jArr2, jArr3, jArr2);
            BinaryMath.squareRepeat6(jArr3, 27, jArr3);
            BinaryMath.multiplyAndReduce(jArr2, jArr3, jArr2);
            BinaryMath.squareRepeat6(jArr2, 81, jArr3);
            BinaryMath.multiplyAndReduce(jArr2, jArr3, jArr);
            return new BinaryField163(jArr);
        }
        // Zero has no inverse, so it ends in ErrorThrower.throwIllegalStateEmpty.
        ErrorThrower.throwIllegalStateEmpty();
        return null;
    }

    /**
     * In characteristic 2, minus and plus are the same operation.
     */
    @Override
    public final FieldElement multiplyMinusProduct(FieldElement fieldElement, FieldElement fieldElement2, FieldElement fieldElement3) {
        return multiplyPlusProduct(fieldElement, fieldElement2, fieldElement3);
    }

    /**
     * Computes this*a + b*c, XORing both unreduced products before one reduction.
     */
    @Override
    public final FieldElement multiplyPlusProduct(FieldElement fieldElement, FieldElement fieldElement2, FieldElement fieldElement3) {
        long[] jArr = ((BinaryField163) fieldElement).limbs;
        long[] jArr2 = ((BinaryField163) fieldElement2).limbs;
        long[] jArr3 = ((BinaryField163) fieldElement3).limbs;
        long[] jArr4 = new long[6];
        long[] jArr5 = new long[6];
        BinaryMath.multiplyGf2m(this.limbs, jArr, jArr5);
        BinaryMath.xor6(jArr4, jArr5, jArr4);
        jArr5 = new long[6];
        BinaryMath.multiplyGf2m(jArr2, jArr3, jArr5);
        BinaryMath.xor6(jArr4, jArr5, jArr4);
        jArr2 = new long[3];
        BinaryMath.reduce6to3(jArr4, jArr2);
        return new BinaryField163(jArr2);
    }

    @Override
    public final FieldElement negate() {
        return this;
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BinaryField163)) {
            return false;
        }
        long[] jArr = ((BinaryField163) obj).limbs;
        for (int i = 2; i >= 0; i--) {
            if (this.limbs[i] != jArr[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes the three limbs through DeviceInfo.longs and XORs in a fixed constant, so equal limbs
     * give equal hashes, consistent with equals.
     */
    @Override
    public final int hashCode() {
        return DeviceInfo.longs(this.limbs, 3) ^ 163763;
    }
}
