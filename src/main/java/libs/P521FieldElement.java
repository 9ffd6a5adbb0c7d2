/*
 * Represents an element of the P-521 prime field as 17 32-bit limbs, with limb 16 holding the top
 * 9 bits. Each arithmetic method allocates a fresh 17-limb result, has the EcCurveRegistry or
 * ByteReader routines fill it, and wraps it in a new element, so existing elements are never
 * changed. The BigInteger constructor checks the range and maps an input equal to the prime to
 * zero. The int[] constructor wraps the array as given.
 */
package libs;

import java.math.BigInteger;

public final class P521FieldElement
extends FieldElement {
   public final int[] limbs;
   public static final BigInteger Q = P521Constants.ORDER;

   /**
    * Rejects null, negative or not-below-Q values before converting to limbs.
    */
   public P521FieldElement(BigInteger x) {
      super((byte)8);
      if (x != null && x.signum() >= 0 && x.compareTo(Q) < 0) {
         int[] value = BinaryMath.toIntArray(521, x);
         // A value equal to the prime is stored as all-zero limbs, so zero has one form.
         if (BinaryMath.arraysEqual(17, value, EcCurveRegistry.PRIME)) {
            int i;
            for(i = 0; i < 17; ++i) {
               value[i] = 0;
            }
         }

         this.limbs = value;
      } else {
         ErrorThrower.throwIllegalArgumentMessage("x value invalid for SecP521R1FieldElement");
         throw null;
      }
   }

   @Override
   public final int getFieldSize() {
      return Q.bitLength();
   }

   @Override
   public final FieldElement twice() {
      int[] result = new int[17];
      int[] source = this.limbs;
      // The carry out of the doubled low 16 limbs joins the doubled top limb; in reduced form the
      // top limb holds only bits 512..520 (at most 511).
      int top = BinaryMath.shiftLeftOne(16, 0, source, result) + (source[16] << 1);
      // The value is at least p when top passes 511, or equals 511 with all 16 low limbs matching
      // the prime's. Because 2^521 is 1 mod p, adding 1 to the low limbs and masking top to 9 bits
      // subtracts p. For example, top = 512 loses 512 to the mask and gains 1, giving value - p.
      if(top > 511 || top == 511 && BinaryMath.arraysEqual(16, result, EcCurveRegistry.PRIME)) {
         top = BinaryMath.increment16(result) + top & 511;
      }

      result[16] = top;
      return new P521FieldElement(result);
   }

   @Override
   public final int hashCode() {
      return Q.hashCode() ^ DeviceInfo.ints(17, this.limbs);
   }

   @Override
   public final boolean isZero() {
      return BinaryMath.isZero(17, this.limbs);
   }

   @Override
   public final boolean isOne() {
      return BinaryMath.isOne(17, this.limbs);
   }

   @Override
   public final boolean isOdd() {
      // Oddness comes from the lowest limb's low bit, as reported by BinaryMath.isOdd.
      return BinaryMath.isOdd(this.limbs) == 1;
   }

   /**
    * Zero negates to zero rather than to p; any other x becomes p - x.
    */
   @Override
   public final FieldElement negate() {
      int[] zeroed;
      int[] result = new int[17];
      int[] source = this.limbs;
      if(BinaryMath.isZero(17, source)) {
         zeroed = result;
         int i;
         for(i = 0; i < 17; ++i) {
            zeroed[i] = 0;
         }
      }
      else {
         BinaryMath.subtractArrays(17, EcCurveRegistry.PRIME, source, result);
      }

      return new P521FieldElement(result);
   }

   @Override
   public final FieldElement add(FieldElement other) {
      int[] result = new int[17];
      EcCurveRegistry.addInto(this.limbs, ((P521FieldElement)other).limbs, result);
      return new P521FieldElement(result);
   }

   @Override
   public final FieldElement subtract(FieldElement other) {
      int[] result = new int[17];
      EcCurveRegistry.subtract(this.limbs, ((P521FieldElement)other).limbs, result);
      return new P521FieldElement(result);
   }

   @Override
   public final FieldElement multiply(FieldElement other) {
      int[] result = new int[17];
      EcCurveRegistry.multiply(this.limbs, ((P521FieldElement)other).limbs, result);
      return new P521FieldElement(result);
   }

   /**
    * Inverts the divisor into result, then multiplies in place, reusing result as both input and
    * output.
    */
   @Override
   public final FieldElement divide(FieldElement other) {
      int[] result = new int[17];
      ByteReader.invert(EcCurveRegistry.PRIME, ((P521FieldElement)other).limbs, result);
      EcCurveRegistry.multiply(result, this.limbs, result);
      return new P521FieldElement(result);
   }

   @Override
   public final FieldElement invert() {
      int[] result = new int[17];
      ByteReader.invert(EcCurveRegistry.PRIME, this.limbs, result);
      return new P521FieldElement(result);
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      }

      if(!(other instanceof P521FieldElement)) {
         return false;
      }

      return BinaryMath.arraysEqual(17, this.limbs, ((P521FieldElement)other).limbs);
   }

   @Override
   public final FieldElement square() {
      int[] result = new int[17];
      EcCurveRegistry.square(this.limbs, result);
      return new P521FieldElement(result);
   }

   @Override
   public final FieldElement sqrt() {
      int[] source = this.limbs;
      // Zero and one are their own square roots and are returned unchanged.
      if(BinaryMath.isZero(17, source) || BinaryMath.isOne(17, source)) {
         return this;
      }

      int[] root = new int[17];
      int[] check = new int[17];
      int[] wide = new int[33];
      // sqrt(x) = x^(2^519) for p = 2^521 - 1: square 519 times, then verify
      EcCurveRegistry.squareWide(source, wide);
      EcCurveRegistry.reduce(wide, root);
      int count = 519;
      // One squaring before the loop plus 518 in it makes the 519 needed.
      for(count = count - 1; count > 0; --count) {
         EcCurveRegistry.squareWide(root, wide);
         EcCurveRegistry.reduce(wide, root);
      }

      EcCurveRegistry.square(root, check);
      // Squaring the candidate back checks it; a non-residue yields null.
      if(BinaryMath.arraysEqual(17, source, check)) {
         return new P521FieldElement(root);
      }

      return null;
   }

   @Override
   public final BigInteger toBigInteger() {
      return BinaryMath.toBigInteger(17, this.limbs);
   }

   /**
    * Wraps the array without copying or reducing, so callers must pass 17 reduced limbs and must
    * not change them later.
    */
   public P521FieldElement(int[] limbs) {
      super((byte)8);
      this.limbs = limbs;
   }
}
