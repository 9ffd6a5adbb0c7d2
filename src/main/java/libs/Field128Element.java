/*
 * Represents an element of a 128-bit prime field as four 32-bit words, least significant first,
 * and implements FieldElement arithmetic through the AppUtils P128 routines. Every operation
 * allocates a fresh four-word array and wraps it in a new instance, so no method here writes into
 * an existing instance's limbs. The BigInteger constructor validates and reduces its input, while
 * the int[] constructor stores the given array without any checks. Operations taking another
 * FieldElement cast it to Field128Element.
 */
package libs;

import java.math.BigInteger;

public final class Field128Element extends FieldElement {
   public static final BigInteger MODULUS;
   /**
    * Four words, with limbs[0] the least significant. The int[] constructor stores the caller's
    * array itself rather than a copy.
    */
   public final int[] limbs;

   static {
      MODULUS = Curve128Constants.MODULUS;
   }

   public Field128Element(int[] limbs) {
      super((byte)8);
      this.limbs = limbs;
   }

   public Field128Element(BigInteger value) {
      super((byte)8);
      // Accepts only 0 <= value < MODULUS, and a null value also fails here.
      if(value == null || value.signum() < 0 || value.compareTo(MODULUS) >= 0) {
         ErrorThrower.throwIllegalArgumentMessage("x value invalid for SecP128R1FieldElement");
         throw null;
      }
      if(value.signum() < 0 || value.bitLength() > 128) {
         ErrorThrower.throwIllegalArgument();
         throw null;
      }

      int[] words = new int[4];
      int index = 0;

      // Runs at most four times because the value has at most 128 bits. Words never written stay
      // 0.
      while(value.signum() != 0) {
         words[index] = value.intValue();
         value = value.shiftRight(32);
         ++index;
      }

      // subtract P128 once when the words are not below it
      if(words[3] == -3) {
         int[] adjust = AppUtils.P128;
         // The top-word test is a cheap filter that runs before the full comparison.
         if(BigIntegerUtils.greaterOrEqual(words, adjust)) {
            // Borrow propagation: diff >> 32 is -1 when the word went negative and 0 otherwise.
            // For example, 0 - 1 leaves 0xFFFFFFFF in the word and carries -1 into the next one.
            long diff = ((long)words[0] & 4294967295L) - ((long)adjust[0] & 4294967295L);
            words[0] = (int)diff;
            long diff1 = ((long)words[1] & 4294967295L) - ((long)adjust[1] & 4294967295L) + (diff >> 32);
            words[1] = (int)diff1;
            long diff2 = ((long)words[2] & 4294967295L) - ((long)adjust[2] & 4294967295L) + (diff1 >> 32);
            words[2] = (int)diff2;
            words[3] = (int)(((long)words[3] & 4294967295L) - ((long)adjust[3] & 4294967295L) + (diff2 >> 32));
         }
      }

      this.limbs = words;
   }

   @Override
   public final FieldElement sqrt() {
      int[] x = this.limbs;
      // Zero and one are their own square roots and are returned unchanged.
      if(!BinaryMath.isZero(4, x) && !BinaryMath.isOne(4, x)) {
         int[] t1 = new int[4];
         // A fixed chain of squarings and multiplications raises x to a set power. t2 ends as the
         // root candidate and t3 as that candidate's square.
         AppUtils.p128Square(x, t1);
         AppUtils.p128Multiply(t1, x, t1);
         int[] t2 = new int[4];
         AppUtils.p128SquareN(2, t1, t2);
         AppUtils.p128Multiply(t2, t1, t2);
         int[] t3 = new int[4];
         AppUtils.p128SquareN(4, t2, t3);
         AppUtils.p128Multiply(t3, t2, t3);
         AppUtils.p128SquareN(2, t3, t2);
         AppUtils.p128Multiply(t2, t1, t2);
         AppUtils.p128SquareN(10, t2, t1);
         AppUtils.p128Multiply(t1, t2, t1);
         AppUtils.p128SquareN(10, t1, t3);
         AppUtils.p128Multiply(t3, t2, t3);
         AppUtils.p128Square(t3, t2);
         AppUtils.p128Multiply(t2, x, t2);
         AppUtils.p128SquareN(95, t2, t2);
         AppUtils.p128Square(t2, t3);

         // the candidate is a root only if it squares back to this value
         for(int i = 3; i >= 0; --i) {
            if(x[i] != t3[i]) {
               return null;
            }
         }

         return new Field128Element(t2);
      }

      return this;
   }

   @Override
   public final BigInteger toBigInteger() {
      // Word i is written big-endian at byte offset (3 - i) * 4, so limbs[3] fills bytes 0 to 3
      // and limbs[0] fills bytes 12 to 15. Zero words are skipped because the array starts zeroed.
      byte[] bytes = new byte[16];

      for(int i = 0; i < 4; ++i) {
         int word = this.limbs[i];
         if(word != 0) {
            IoUtils.writeIntBigEndian(word, 3 - i << 2, bytes);
         }
      }

      // Signum 1 keeps the result non-negative even when the top bit is set.
      return new BigInteger(1, bytes);
   }

   @Override
   public final FieldElement square() {
      int[] result = new int[4];
      AppUtils.p128Square(this.limbs, result);
      return new Field128Element(result);
   }

   @Override
   public final boolean isOne() {
      return BinaryMath.isOne(4, this.limbs);
   }

   @Override
   public final boolean isZero() {
      return BinaryMath.isZero(4, this.limbs);
   }

   @Override
   public final FieldElement multiply(FieldElement other) {
      int[] result = new int[4];
      // Casting the argument throws ClassCastException for any other FieldElement type.
      AppUtils.p128Multiply(this.limbs, ((Field128Element)other).limbs, result);
      return new Field128Element(result);
   }

   @Override
   public final FieldElement negate() {
      int[] result = new int[4];
      int[] x = this.limbs;
      // Zero maps to zero rather than to P128 minus zero.
      if(BinaryMath.isZero(4, x)) {
         result[0] = 0;
         result[1] = 0;
         result[2] = 0;
         result[3] = 0;
      } else {
         BigIntegerUtils.subtract(AppUtils.P128, x, result);
      }

      return new Field128Element(result);
   }

   @Override
   public final FieldElement invert() {
      int[] result = new int[4];
      ByteReader.invert(AppUtils.P128, this.limbs, result);
      return new Field128Element(result);
   }

   @Override
   public final boolean isOdd() {
      // Parity comes from the lowest bit of the least significant word.
      return (this.limbs[0] & 1) == 1;
   }

   @Override
   public final FieldElement add(FieldElement other) {
      int[] result = new int[4];
      AppUtils.addReduce(this.limbs, ((Field128Element)other).limbs, result);
      return new Field128Element(result);
   }

   @Override
   public final FieldElement subtract(FieldElement other) {
      int[] result = new int[4];
      AppUtils.subtractAndCorrect(this.limbs, ((Field128Element)other).limbs, result);
      return new Field128Element(result);
   }

   @Override
   public final boolean equals(java.lang.Object other) {
      if(other == this) {
         return true;
      }
      if(!(other instanceof Field128Element)) {
         return false;
      }

      int[] otherLimbs = ((Field128Element)other).limbs;

      // Words are compared from the most significant down, stopping at the first difference.
      for(int i = 3; i >= 0; --i) {
         if(this.limbs[i] != otherLimbs[i]) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int getFieldSize() {
      return MODULUS.bitLength();
   }

   @Override
   public final int hashCode() {
      // Mixes the modulus hash with DeviceInfo.ints over the four limbs.
      return MODULUS.hashCode() ^ DeviceInfo.ints(4, this.limbs);
   }

   @Override
   public final FieldElement divide(FieldElement other) {
      int[] result = new int[4];
      // Division multiplies this value by the inverse of other. The result array serves as both
      // input and output of the multiply.
      ByteReader.invert(AppUtils.P128, ((Field128Element)other).limbs, result);
      AppUtils.p128Multiply(result, this.limbs, result);
      return new Field128Element(result);
   }

   @Override
   public final FieldElement addOne() {
      int[] result = new int[4];
      // A nonzero return from incrementInto signals a carry out of the top word, and that case
      // gets the modular correction. Without a carry, the correction applies only when the sum
      // reached P128 or more, again prefiltered by the top word.
      if(BinaryMath.incrementInto(4, this.limbs, result) != 0) {
         AppUtils.incrementMod(result);
      } else {
         if(result[3] == -3 && BigIntegerUtils.greaterOrEqual(result, AppUtils.P128)) {
            AppUtils.incrementMod(result);
         }

      }

      return new Field128Element(result);
   }
}
