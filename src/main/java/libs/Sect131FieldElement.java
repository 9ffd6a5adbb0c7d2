/*
 * Implements arithmetic in the binary field GF(2^131). An element is stored as three 64-bit words,
 * least significant first, with bit 0 of word 0 as the constant term. Multiplication, squaring and
 * reduction are delegated to SecT131Field. Because the field has characteristic 2, addition and
 * subtraction are both word-wise XOR. No operation writes to an existing element's words; results
 * go into freshly allocated arrays.
 */
package libs;

import java.math.BigInteger;

import org.bouncycastle.math.ec.custom.sec.SecT131Field;

public final class Sect131FieldElement extends FieldElement {
    public final long[] words;

    public Sect131FieldElement(BigInteger bigInteger) {
        super((byte) 8);
        // Negative values, null and anything wider than 131 bits are rejected before conversion,
        // so a valid input fits in bits 0 to 130.
        if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.bitLength() > 131) {
            ErrorThrower.throwIllegalArgumentMessage("x value invalid for SecT131FieldElement");
            throw null;
        }
        long[] fromBigInteger = LimbOps.fromBigInteger(bigInteger);
        // The bits of word 2 at and above position 3 are polynomial degrees 131 and up. They are
        // folded back using x^131 = x^8 + x^3 + x^2 + 1, which gives the shifts 0, 2, 3 and 8 on
        // the next line. Only the shift by 8 can spill out of word 0, and that spill lands in word
        // 1 as word2 >>> 59. After the bit-length check, word 2 holds at most 3 bits, so j is 0
        // and the fold leaves the words unchanged.
        long j = fromBigInteger[2] >>> 3;
        fromBigInteger[0] = (j << 8) ^ ((((j << 2) ^ j) ^ (j << 3)) ^ fromBigInteger[0]);
        fromBigInteger[1] = (fromBigInteger[2] >>> 59) ^ fromBigInteger[1];
        fromBigInteger[2] = fromBigInteger[2] & 7L;
        this.words = fromBigInteger;
    }

    /**
     * The array is kept as given, so later writes by the caller would change this element. Every
     * caller in this class passes a newly allocated three-word array.
     */
    public Sect131FieldElement(long[] jArr) {
        super((byte) 8);
        this.words = jArr;
    }

    @Override
    public final FieldElement add(FieldElement fieldElement) {
        long[] jArr = ((Sect131FieldElement) fieldElement).words;
        long[] jArr2 = this.words;
        return new Sect131FieldElement(new long[]{jArr2[0] ^ jArr[0], jArr2[1] ^ jArr[1], jArr2[2] ^ jArr[2]});
    }

    @Override
    public final FieldElement addOne() {
        long[] jArr = this.words;
        // Adding one flips only the constant-term bit. Subtraction and multiplyMinusProduct reuse
        // the plus forms for the same characteristic-2 reason.
        return new Sect131FieldElement(new long[]{jArr[0] ^ 1L, jArr[1], jArr[2]});
    }

    @Override
    public final FieldElement divide(FieldElement fieldElement) {
        return multiply(fieldElement.invert());
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Sect131FieldElement)) {
            return false;
        }
        long[] jArr = ((Sect131FieldElement) obj).words;
        for (int i = 2; i >= 0; i--) {
            if (this.words[i] != jArr[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int getFieldSize() {
        return 131;
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the three words, so elements that are equal under equals also
        // hash equally.
        return DeviceInfo.longs(this.words, 3) ^ 0x202f8;
    }

    @Override
    public final FieldElement sqrt() {
        long[] jArr = new long[3];
        long[] jArr2 = new long[3];
        long[] jArr3 = this.words;
        // The square root is assembled from the compressed words of the input. Their upper 32-bit
        // halves are gathered into a two-word value and multiplied by REDUCTION_TABLE. Their lower
        // halves are then XORed onto that product.
        long spreadWord = CryptoMath.compressBits(jArr3[0]);
        long spreadWord2 = CryptoMath.compressBits(jArr3[1]);
        jArr2[0] = (spreadWord2 & -4294967296L) | (spreadWord >>> 32);
        long spreadWord3 = CryptoMath.compressBits(jArr3[2]);
        jArr2[1] = spreadWord3 >>> 32;
        SecT131Field.multiply(jArr2, FieldElement.REDUCTION_TABLE, jArr);
        jArr[0] = jArr[0] ^ (spreadWord2 << 32);
        jArr[0] = jArr[0] ^ (spreadWord & 4294967295L);
        jArr[1] = jArr[1] ^ (spreadWord3 & 4294967295L);
        return new Sect131FieldElement(jArr);
    }

    @Override
    public final FieldElement invert() {
        long[] jArr = new long[3];
        long[] jArr2 = this.words;
        // Inversion uses Fermat's little theorem, a^-1 = a^(2^131 - 2), computed by an addition
        // chain of exponents of the form 2^k - 1. Squaring and multiplying by a gives 2^2-1. Then
        // 2^k-1 is raised to 2^(2k)-1 by squaring k times and multiplying by itself: 4, 8, 16, 32
        // and 64. A square times a gives 2^65-1, squaring 65 times and multiplying gives 2^130-1,
        // and a final square gives 2^131-2.
        if (!LimbOps.isZero(jArr2)) {
            long[] jArr3 = new long[3];
            long[] jArr4 = new long[3];
            long[] jArr5 = new long[5];
            SecT131Field.squareAddToExt(jArr2, jArr5);
            SecT131Field.reduce(jArr5, jArr3);
            SecT131Field.multiply(jArr3, jArr2, jArr3);
            SecT131Field.squareN(jArr3, 2, jArr4);
            SecT131Field.multiply(jArr4, jArr3, jArr4);
            SecT131Field.squareN(jArr4, 4, jArr3);
            SecT131Field.multiply(jArr3, jArr4, jArr3);
            SecT131Field.squareN(jArr3, 8, jArr4);
            SecT131Field.multiply(jArr4, jArr3, jArr4);
            SecT131Field.squareN(jArr4, 16, jArr3);
            SecT131Field.multiply(jArr3, jArr4, jArr3);
            SecT131Field.squareN(jArr3, 32, jArr4);
            SecT131Field.multiply(jArr4, jArr3, jArr4);
            long[] jArr6 = new long[5];
            SecT131Field.squareAddToExt(jArr4, jArr6);
            SecT131Field.reduce(jArr6, jArr4);
            SecT131Field.multiply(jArr4, jArr2, jArr4);
            SecT131Field.squareN(jArr4, 65, jArr3);
            SecT131Field.multiply(jArr3, jArr4, jArr3);
            long[] jArr7 = new long[5];
            SecT131Field.squareAddToExt(jArr3, jArr7);
            SecT131Field.reduce(jArr7, jArr);
            return new Sect131FieldElement(jArr);
        }
        // Zero has no inverse, so this path throws through ErrorThrower instead of returning an
        // element.
        ErrorThrower.throwIllegalStateEmpty();
        return null;
    }

    @Override
    public final boolean isOdd() {
        return (this.words[0] & 1L) != 0;
    }

    @Override
    public final boolean isOne() {
        long[] jArr = this.words;
        // The value is one only when word 0 equals 1 and both higher words are zero.
        if (jArr[0] == 1L) {
            for (int i = 1; i < 3; i++) {
                if (jArr[i] != 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean isZero() {
        return LimbOps.isZero(this.words);
    }

    @Override
    public final FieldElement multiply(FieldElement fieldElement) {
        long[] jArr = new long[3];
        SecT131Field.multiply(this.words, ((Sect131FieldElement) fieldElement).words, jArr);
        return new Sect131FieldElement(jArr);
    }

    @Override
    public final FieldElement squarePlusProduct(FieldElement fieldElement, FieldElement fieldElement2) {
        long[] jArr = ((Sect131FieldElement) fieldElement).words;
        long[] jArr2 = ((Sect131FieldElement) fieldElement2).words;
        long[] jArr3 = new long[5];
        long[] jArr4 = new long[5];
        SecT131Field.squareAddToExt(this.words, jArr4);
        SecT131Field.addExt(jArr3, jArr4, jArr3);
        long[] jArr5 = new long[6];
        SecT131Field.multiplyAddToExt(jArr, jArr2, jArr5);
        SecT131Field.addExt(jArr3, jArr5, jArr3);
        long[] jArr6 = new long[3];
        SecT131Field.reduce(jArr3, jArr6);
        return new Sect131FieldElement(jArr6);
    }

    @Override
    public final FieldElement multiplyPlusProduct(FieldElement fieldElement, FieldElement fieldElement2, FieldElement fieldElement3) {
        long[] jArr = ((Sect131FieldElement) fieldElement).words;
        long[] jArr2 = ((Sect131FieldElement) fieldElement2).words;
        long[] jArr3 = ((Sect131FieldElement) fieldElement3).words;
        long[] jArr4 = new long[5];
        long[] jArr5 = new long[6];
        SecT131Field.multiplyAddToExt(this.words, jArr, jArr5);
        SecT131Field.addExt(jArr4, jArr5, jArr4);
        long[] jArr6 = new long[6];
        SecT131Field.multiplyAddToExt(jArr2, jArr3, jArr6);
        SecT131Field.addExt(jArr4, jArr6, jArr4);
        long[] jArr7 = new long[3];
        SecT131Field.reduce(jArr4, jArr7);
        return new Sect131FieldElement(jArr7);
    }

    @Override
    public final FieldElement multiplyMinusProduct(FieldElement fieldElement, FieldElement fieldElement2, FieldElement fieldElement3) {
        return multiplyPlusProduct(fieldElement, fieldElement2, fieldElement3);
    }

    @Override
    public final FieldElement normalize() {
        // Every constructor path and every operation stores reduced three-word values, so no
        // normalisation step is needed.
        return this;
    }

    @Override
    public final FieldElement square() {
        long[] jArr = new long[3];
        long[] jArr2 = new long[5];
        SecT131Field.squareAddToExt(this.words, jArr2);
        SecT131Field.reduce(jArr2, jArr);
        return new Sect131FieldElement(jArr);
    }

    @Override
    public final FieldElement squarePow(int i) {
        // Zero or negative counts mean no squarings, so the element itself is returned.
        if (i < 1) {
            return this;
        }
        long[] jArr = new long[3];
        SecT131Field.squareN(this.words, i, jArr);
        return new Sect131FieldElement(jArr);
    }

    @Override
    public final FieldElement subtract(FieldElement fieldElement) {
        return add(fieldElement);
    }

    @Override
    public final BigInteger toBigInteger() {
        return LimbOps.toBigInteger(this.words);
    }
}
