package libs;

public final class PartPair extends Auth {
   public final Api number;
   public final Part part;

   /**
    * The part is encoded before the number, matching the parse order of index 0 and index 1.
    */
   @Override
   public Theme toAsn1Object() {
      Init vector = new Init((byte)0);
      vector.add(this.part);
      vector.add(this.number);
      return new GroupNode(vector);
   }

   public PartPair(Param sequence) {
      this.part = (Part)sequence.getObjectAt(0);
      this.number = (Api)sequence.getObjectAt(1);
   }

   /**
    * The number is wrapped in Api and the bytes in a ByteArrayPart.
    */
   public PartPair(int number, byte[] data) {
      this.part = new ByteArrayPart(data);
      this.number = new Api(number);
   }
}
