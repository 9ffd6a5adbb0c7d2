/*
 * Holds a modulus and exponent pair of big integers and converts it to and from a two-element
 * ASN.1 integer sequence, with the modulus first.
 */
package libs;

import java.math.BigInteger;
import java.util.Enumeration;

public final class BigIntegerPair extends Asn1Object {
   public final BigInteger modulus;
   public final BigInteger exponent;

   public BigIntegerPair(Param sequence) {
      // A sequence without exactly two elements is rejected before either field is read.
      if (sequence.size() != 2) {
         DispatchFunction.throwIllegalArgument(sequence.size(), "Bad sequence size: ");
         throw null;
      } else {
         Enumeration elements = sequence.getObjects();
         this.modulus = Asn1Integer.getInstance(elements.nextElement()).getValue();
         this.exponent = Asn1Integer.getInstance(elements.nextElement()).getValue();
      }
   }

   @Override
   public Theme toPrimitive() {
      // The order here must match the parsing constructor: modulus, then exponent.
      Init vector = new Init((byte)0);
      vector.addCore(new Asn1Integer(this.modulus));
      vector.addCore(new Asn1Integer(this.exponent));
      return new GroupNode(vector);
   }

   public BigIntegerPair(BigInteger modulus, BigInteger exponent) {
      this.modulus = modulus;
      this.exponent = exponent;
   }
}
