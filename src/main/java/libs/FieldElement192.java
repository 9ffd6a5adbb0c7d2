/*
 * Implements arithmetic in the prime field of Q = 2^192 − 2^64 − 1 for the SecP192R1 curve,
 * storing each element as six 32-bit limbs. Every operation reads the limb arrays, writes into a
 * fresh six-int array through the CryptoMath, LimbOps, BinaryMath and ByteReader helpers, and
 * wraps that array in a new element. The receiver's limbs are never written, so elements stay
 * unchanged after construction. Operands passed to the binary operations are cast to
 * FieldElement192, so mixing in another field's elements raises ClassCastException.
 */
package libs;

import java.lang.Object;
import java.math.BigInteger;
import java.util.Arrays;

public final class FieldElement192 extends FieldElement {
   public static final BigInteger Q = BigInteger.ONE.shiftLeft(192).subtract(BigInteger.ONE.shiftLeft(64)).subtract(BigInteger.ONE);
   public final int[] limbs;

   public FieldElement192(BigInteger value) {
      super((byte)8);
      // Accepts only 0 ≤ value < Q; anything else, including null, fails with an
      // IllegalArgumentException message naming the curve.
      if (value != null && value.signum() >= 0 && value.compareTo(Q) < 0) {
         int[] limbs = BinaryMath.toIntArray(192, value);
         // limbs[5] is treated as the top word: only when it is all ones is the
         // compare-and-subtract against CryptoMath.REDUCE_MASK attempted.
         if (limbs[5] == -1) {
            int[] prime = CryptoMath.REDUCE_MASK;
            if (LimbOps.isGreaterOrEqual(limbs, prime)) {
               LimbOps.subtractFrom(prime, limbs);
            }
         }

         this.limbs = limbs;
      } else {
         ErrorThrower.throwIllegalArgumentMessage("x value invalid for SecP192R1FieldElement");
         throw null;
      }
   }

   /**
    * The array is stored as given, without reduction or copying, so callers pass reduced limbs and
    * must not modify the array afterwards.
    */
   public FieldElement192(int[] limbs) {
      super((byte)8);
      this.limbs = limbs;
   }

   // Square root by exponentiation; null when the value has no root.
   @Override
   public final FieldElement sqrt() {
      // Zero and one are their own square roots and are returned as is.
      if (!LimbOps.isZero(this.limbs) && !LimbOps.isOne(this.limbs)) {
         int[] t1 = new int[6];
         int[] t2 = new int[6];
         int[] x = this.limbs;
         // Computes x^((Q+1)/4) = x^(2^190 − 2^62): each squareTimes(k) step followed by a
         // multiply doubles a run of ones in the exponent, giving x^(2^2−1), x^(2^4−1), up to
         // x^(2^128−1), and the final 62 squarings shift that run into place.
         CryptoMath.squareLimbs(this.limbs, t1);
         CryptoMath.squareAdd(t1, x, t1);
         CryptoMath.squareTimes(2, t1, t2);
         CryptoMath.squareAdd(t2, t1, t2);
         CryptoMath.squareTimes(4, t2, t1);
         CryptoMath.squareAdd(t1, t2, t1);
         CryptoMath.squareTimes(8, t1, t2);
         CryptoMath.squareAdd(t2, t1, t2);
         CryptoMath.squareTimes(16, t2, t1);
         CryptoMath.squareAdd(t1, t2, t1);
         CryptoMath.squareTimes(32, t1, t2);
         CryptoMath.squareAdd(t2, t1, t2);
         CryptoMath.squareTimes(64, t2, t1);
         CryptoMath.squareAdd(t1, t2, t1);
         CryptoMath.squareTimes(62, t1, t1);
         // The candidate is squared and compared with x; a mismatch means x is not a square and
         // null is returned.
         CryptoMath.squareLimbs(t1, t2);
         return LimbOps.isEqual(x, t2) ? new FieldElement192(t1) : null;
      } else {
         return this;
      }
   }

   @Override
   public final FieldElement square() {
      int[] x = this.limbs;
      int[] z1 = new int[6];
      CryptoMath.squareLimbs(x, z1);
      return new FieldElement192(z1);
   }

   @Override
   public final BigInteger toBigInteger() {
      return LimbOps.toBigInteger(this.limbs);
   }

   @Override
   public final boolean isOne() {
      return LimbOps.isOne(this.limbs);
   }

   @Override
   public final boolean isZero() {
      return LimbOps.isZero(this.limbs);
   }

   @Override
   public final FieldElement multiply(FieldElement b) {
      int[] x = this.limbs;
      int[] y = ((FieldElement192)b).limbs;
      int[] z = new int[6];
      // Multiplication goes through CryptoMath.squareAdd, the same product routine the square-root
      // chain uses.
      CryptoMath.squareAdd(x, y, z);
      return new FieldElement192(z);
   }

   @Override
   public final FieldElement negate() {
      int[] x = this.limbs;
      int[] z = new int[6];
      // Zero is negated to zero rather than REDUCE_MASK minus zero, so the result is never the
      // modulus itself.
      if (LimbOps.isZero(x)) {
         Arrays.fill(z, 0);
      } else {
         LimbOps.subtract(CryptoMath.REDUCE_MASK, x, z);
      }

      return new FieldElement192(z);
   }

   @Override
   public final FieldElement invert() {
      int[] x = this.limbs;
      int[] z = new int[6];
      ByteReader.invert(CryptoMath.REDUCE_MASK, x, z);
      return new FieldElement192(z);
   }

   @Override
   public final boolean testBitZero() {
      return LimbOps.lowestBit(this.limbs) == 1;
   }

   @Override
   public final FieldElement subtract(FieldElement b) {
      int[] x = this.limbs;
      int[] y = ((FieldElement192)b).limbs;
      int[] z = new int[6];
      CryptoMath.subtract(x, y, z);
      return new FieldElement192(z);
   }

   @Override
   public final FieldElement add(FieldElement b) {
      int[] x = this.limbs;
      int[] y = ((FieldElement192)b).limbs;
      int[] z = new int[6];
      int carry = LimbOps.add(x, y, z);
      // The sum goes through CryptoMath.increment when it carried out of 192 bits or, with a full
      // top limb, reached REDUCE_MASK.
      if (carry != 0 || z[5] == -1 && LimbOps.isGreaterOrEqual(z, CryptoMath.REDUCE_MASK)) {
         CryptoMath.increment(z);
      }

      return new FieldElement192(z);
   }

   @Override
   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else {
         return !(obj instanceof FieldElement192)
            ? false : LimbOps.isEqual(this.limbs, ((FieldElement192)obj).limbs);
      }
   }

   @Override
   public final FieldElement twice() {
      int[] x = this.limbs;
      int[] z = new int[6];
      // Doubling is a one-bit left shift across the six limbs; the bit shifted out is treated like
      // the carry in add.
      int c = BinaryMath.shiftLeftOne(6, 0, x, z);
      if (c != 0 || z[5] == -1 && LimbOps.isGreaterOrEqual(z, CryptoMath.REDUCE_MASK)) {
         CryptoMath.increment(z);
      }

      return new FieldElement192(z);
   }

   @Override
   public final int hashCode() {
      // Mixes Q's hash with a hash of the six limbs, so elements equal under equals hash alike.
      return Q.hashCode() ^ DeviceInfo.ints(6, this.limbs);
   }

   @Override
   public final FieldElement divide(FieldElement b) {
      int[] x = this.limbs;
      int[] y = ((FieldElement192)b).limbs;
      int[] z = new int[6];
      // Division inverts b into z, then multiplies z by x in place.
      ByteReader.invert(CryptoMath.REDUCE_MASK, y, z);
      CryptoMath.squareAdd(z, x, z);
      return new FieldElement192(z);
   }

   @Override
   public final int getFieldSize() {
      // Q has 192 significant bits, so this returns 192.
      return Q.bitLength();
   }
}
