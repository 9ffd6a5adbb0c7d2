/*
 * Elements of the binary field with 239-bit polynomials, stored in four 64-bit words with the
 * least significant word first. Addition, subtraction and addOne are word-wise XOR. Products and
 * squares go through CryptoMath helpers that build an 8-word wide result and reduce it to 4 words.
 * No method writes to this.limbs, and results come back as new elements. Inversion is a chain of
 * repeated squarings and multiplications, and division multiplies by that inverse. Methods taking
 * FieldElement operands cast them to this class.
 */
package libs;

import java.math.BigInteger;

public final class BinaryField239Element extends FieldElement {

  /**
   * Bit i of the polynomial sits at bit i%64 of word i/64, as isOdd relies on. After the
   * BigInteger constructor, bits 239 to 255 (the top 17 bits of word 3) are clear. The long[]
   * constructor stores its array as given.
   */
  public final long[] limbs;

  public BinaryField239Element(BigInteger x) {
    super((byte) 8);
    // Accepts only non-null, non-negative values of at most 239 bits. If the ErrorThrower call
    // ever returns, throw null still ends the constructor, with a NullPointerException.
    if (x == null || x.signum() < 0 || x.bitLength() > 239) {
      ErrorThrower.throwIllegalArgumentMessage("x value invalid for SecT239FieldElement");
      throw null;
    }
    long[] z = CryptoMath.fromBigInteger(x);
    // fold the bits above 239 back into the lower words
    long top = z[3];
    // Bit 47 of word 3 is bit 239 overall (3*64+47). Any bits from there up are XORed into bit 0
    // and, through the shift by 30, into bit 158 (128+30), as reducing with x^239 = x^158 + 1
    // does. The mask then keeps only the low 47 bits of word 3.
    long carry = top >>> 47;
    z[0] ^= carry;
    z[2] = carry << 30 ^ z[2];
    z[3] = top & 0x7fffffffffffL;
    this.limbs = z;
  }

  @Override
  public final FieldElement sqrt() {
    int p;
    long[] z = new long[4];
    long[] vec = this.limbs;
    long u0 = CryptoMath.compressBits(vec[0]);
    long u1 = CryptoMath.compressBits(vec[1]);
    // u2 and u6 gather the low 32-bit halves of the compressed words, and u3 and u7 the high
    // halves. The high-half value is multiplied by x^39 + x^120 below, and the low-half words are
    // XORed in after reduction.
    long u2 = (u1 << 32) | (u0 & 0xFFFFFFFFL);
    long u3 = (u0 >>> 32) | (u1 & -4294967296L);

    long u4 = CryptoMath.compressBits(vec[2]);
    long u5 = CryptoMath.compressBits(vec[3]);
    long u6 = (u5 << 32) | (u4 & 0xFFFFFFFFL);
    long u7 = (u4 >>> 32) | (u5 & -4294967296L);
    long m0 = u7 >>> 49;
    long m1 = (u7 << 15) | (u3 >>> 49);
    long m2 = u7 ^ (u3 << 15);
    long[] h = new long[8];
        // Each shift p XORs the words u3, m2, m1, m0, moved left by p bits, into a five-word
        // window of h starting at word p>>>6. For 39 the window starts at word 0, bit 39. For 120
        // it starts at word 1, bit 56, so it ends at word 5, inside the 8-word array. Java uses
        // only the low six bits of a long shift count, so >>> -off acts as >>> (64 - off); off is
        // 39 or 56 here, never 0.
        int[] shifts = {39, 120};
        for (int i = 0, f = shifts.length; i < f; i += 1) {
        p = shifts[i];
        int idx = p >>> 6;
        int off = p & 63;
        int idxp1 = idx + 1;
        int idxp2 = idx + 2;
        int idxp3 = idx + 3;
        int idxp4 = idx + 4;
        h[idx] = h[idx] ^ (u3 << off);
        h[idxp1] = h[idxp1] ^ ((u3 >>> (-off)) | (m2 << off));
        h[idxp2] = h[idxp2] ^ ((m2 >>> (-off)) | (m1 << off));
        h[idxp3] = h[idxp3] ^ ((m1 >>> (-off)) | (m0 << off));
        h[idxp4] = h[idxp4] ^ (m0 >>> (-off));
    }
    // Reduces the wide product to four words before the low-half words u2 and u6 are added to
    // words 0 and 1.
    CryptoMath.reduce8to4(h, z);
    z[0] = z[0] ^ u2;
    z[1] = z[1] ^ u6;
    return new BinaryField239Element(z);
  }

  @Override
  public final BigInteger toBigInteger() {
    return LimbOps.toBigInteger(this.limbs);
  }

  @Override
  public final FieldElement square() {
    long[] z = new long[4];
    CryptoMath.squareReduce8(this.limbs, z);
    return new BinaryField239Element(z);
  }

  @Override
  public final int getFieldSize() {
    return 239;
  }

  @Override
  public final boolean isOne() {
    return CryptoMath.isOne(this.limbs);
  }

  @Override
  public final boolean isZero() {
    return LimbOps.isZero(this.limbs);
  }

  @Override
  public final FieldElement multiply(FieldElement b) {
    long[] z = new long[4];
    // An argument of any other FieldElement class fails here with ClassCastException.
    CryptoMath.multiplyReduce8(this.limbs, ((BinaryField239Element) b).limbs, z);
    return new BinaryField239Element(z);
  }

  @Override
  public final FieldElement squarePlusProduct(FieldElement b, FieldElement c) {
    long[] lub = ((BinaryField239Element) b).limbs;
    long[] luc = ((BinaryField239Element) c).limbs;
    long[] ab = new long[8];
    long[] ac = new long[8];
    // Computes this^2 + b*c with both terms kept unreduced in 8 words and reduced only once at the
    // end. Because ab starts as zeros, the first xor8 just copies the square into it.
    CryptoMath.squareSpread4(this.limbs, ac);
    CryptoMath.xor8(ab, ac, ab);

    ac = new long[8];
    CryptoMath.multiplyWide4(lub, luc, ac);
    CryptoMath.xor8(ab, ac, ab);

    ac = new long[4];
    CryptoMath.reduce8to4(ab, ac);
    return new BinaryField239Element(ac);
  }

  @Override
  public final FieldElement multiplyMinusProduct(FieldElement b, FieldElement c, FieldElement d) {
    // In characteristic 2 subtraction equals addition, so a*b - c*d is the same value as a*b +
    // c*d.
    return multiplyPlusProduct(b, c, d);
  }

  @Override
  public final FieldElement multiplyPlusProduct(FieldElement b, FieldElement c, FieldElement d) {
    long[] lu1 = this.limbs;
    long[] lub = ((BinaryField239Element) b).limbs;
    long[] luc = ((BinaryField239Element) c).limbs;
    long[] lud = ((BinaryField239Element) d).limbs;

    long[] ab = new long[8];
    long[] ac = new long[8];
    // Both products stay 8 words wide and are XORed together before the single reduce8to4 call.
    CryptoMath.multiplyWide4(lu1, lub, ac);
    CryptoMath.xor8(ab, ac, ab);
    ac = new long[8];
    CryptoMath.multiplyWide4(luc, lud, ac);
    CryptoMath.xor8(ab, ac, ab);
    ac = new long[4];
    CryptoMath.reduce8to4(ab, ac);
    return new BinaryField239Element(ac);
  }

  @Override
  public final FieldElement invert() {
    // Computes x^(2^239 - 2), which is x^-1 for nonzero x because the multiplicative group has
    // order 2^239 - 1. Each step t^(2^k) * u lengthens the run of one-bits in the exponent: 2, 3,
    // 6, 7, 14, 28, 29, 58, 59, 118, 119, then 238. That gives x^(2^238 - 1), and the last
    // squaring turns it into the exponent 2^239 - 2.
    if (!LimbOps.isZero(this.limbs)) {
      long[] x = this.limbs;
      long[] t1 = new long[4];
      long[] t2 = new long[4];
      CryptoMath.squareReduce8(x, t1);
      CryptoMath.multiplyReduce8(t1, x, t1);
      CryptoMath.squareReduce8(t1, t1);
      CryptoMath.multiplyReduce8(t1, x, t1);
      CryptoMath.squareRepeated8(t1, 3, t2);
      CryptoMath.multiplyReduce8(t2, t1, t2);
      CryptoMath.squareReduce8(t2, t2);
      CryptoMath.multiplyReduce8(t2, x, t2);
      CryptoMath.squareRepeated8(t2, 7, t1);
      CryptoMath.multiplyReduce8(t1, t2, t1);
      CryptoMath.squareRepeated8(t1, 14, t2);
      CryptoMath.multiplyReduce8(t2, t1, t2);
      CryptoMath.squareReduce8(t2, t2);
      CryptoMath.multiplyReduce8(t2, x, t2);
      CryptoMath.squareRepeated8(t2, 29, t1);
      CryptoMath.multiplyReduce8(t1, t2, t1);
      CryptoMath.squareReduce8(t1, t1);
      CryptoMath.multiplyReduce8(t1, x, t1);
      CryptoMath.squareRepeated8(t1, 59, t2);
      CryptoMath.multiplyReduce8(t2, t1, t2);
      CryptoMath.squareReduce8(t2, t2);
      CryptoMath.multiplyReduce8(t2, x, t2);
      CryptoMath.squareRepeated8(t2, 119, t1);
      CryptoMath.multiplyReduce8(t1, t2, t1);
      CryptoMath.squareReduce8(t1, t1);
      return new BinaryField239Element(t1);
    }
    // Zero has no inverse, so it is routed to ErrorThrower instead.
    ErrorThrower.throwIllegalStateEmpty();
    return null;
  }

  @Override
  public final boolean isOdd() {
    // Tests the coefficient of x^0, the lowest bit of word 0.
    return (this.limbs[0] & 1L) != 0;
  }

  @Override
  public final FieldElement addOne() {
    long x0 = this.limbs[0];
    long x1 = this.limbs[1];
    long x2 = this.limbs[2];
    long x3 = this.limbs[3];
    return new BinaryField239Element(new long[]{x0 ^ 1, x1, x2, x3});
  }

  @Override
  public final FieldElement divide(FieldElement b) {
    // A zero divisor fails inside invert before any multiplication.
    return multiply(b.invert());
  }

  @Override
  public final int hashCode() {
    return DeviceInfo.longs(this.limbs, 4) ^ 0x16caffe;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof BinaryField239Element)) {
      return false;
    }
    // Compares all four words, so two elements are equal only when their stored words match
    // exactly.
    return java.util.Arrays.equals(this.limbs, ((BinaryField239Element) obj).limbs);
  }

  @Override
  public final FieldElement squarePow(int i) {
    // Returns this^(2^i) through i repeated squarings; i of zero or below returns this unchanged.
    if (i < 1) {
      return this;
    }
    long[] z = new long[4];
    CryptoMath.squareRepeated8(this.limbs, i, z);
    return new BinaryField239Element(z);
  }

  @Override
  public final FieldElement subtract(FieldElement b) {
    // In characteristic 2, subtracting is the same XOR as adding.
    return add(b);
  }

  @Override
  public final FieldElement add(FieldElement b) {
    long[] lub = ((BinaryField239Element) b).limbs;
    long x0 = this.limbs[0];
    long x0b = lub[0];
    long x1 = this.limbs[1];
    long x1b = lub[1];
    long x2 = this.limbs[2];
    long x2b = lub[2];
    long x3 = this.limbs[3];
    long x3b = lub[3];
    return new BinaryField239Element(new long[]{x0 ^ x0b, x1 ^ x1b, x2 ^ x2b, x3 ^ x3b});
  }

  @Override
  public final FieldElement normalize() {
    return this;
  }

  /**
   * Wraps the given array without copying or reducing it. Callers must pass four words already
   * within 239 bits and must not change the array afterwards.
   */
  public BinaryField239Element(long[] limbs) {
    super((byte) 8);
    this.limbs = limbs;
  }
}
