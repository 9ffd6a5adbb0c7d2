/*
 * Pairs an integer with an octet string and serializes them as a two-element ASN.1 sequence.
 */
package libs;

public final class PartPair extends Asn1Object {
   public final Asn1Integer number;
   public final OctetString part;

   @Override
   public Theme toPrimitive() {
      // The part goes first and the number second, which is the same order the sequence
      // constructor reads them back.
      Init vector = new Init((byte)0);
      vector.addCore(this.part);
      vector.addCore(this.number);
      return new GroupNode(vector);
   }

   public PartPair(Param sequence) {
      this.part = (OctetString)sequence.getObjectAt(0);
      this.number = (Asn1Integer)sequence.getObjectAt(1);
   }

   /**
    * The number is wrapped in Asn1Integer and the bytes in a ByteArrayPart.
    */
   public PartPair(int number, byte[] data) {
      this.part = new ByteArrayPart(data);
      this.number = new Asn1Integer(number);
   }
}
