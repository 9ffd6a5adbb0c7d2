/*
 * Wraps a three-element ASN.1 sequence as a sub-header, an algorithm identifier and a validity,
 * read by position in that order. toPrimitive rebuilds a sequence node from the same three parts
 * in the same order.
 */
package libs;

public final class SequenceHolder extends Asn1Object {

   public final SubHeader subHeader;
   public final AlgorithmId2 algorithmId;
   public final Validity validity;

   public SequenceHolder(final Param param) {
      // Any element count other than 3 is rejected before any field is read.
      if (param.size() != 3) {
         DispatchFunction.throwIllegalArgument(param.size(), "Bad sequence size: ");
         throw null;
      }
      final Asn1Encodable value = param.get(0);
      SubHeader instance;
      if (value instanceof SubHeader) {
         instance = (SubHeader) value;
      } else {
         // A null first element leaves subHeader null, and any other value is converted through
         // Param.asParam.
         instance = value != null ? new SubHeader(Param.asParam(value)) : null;
      }
      subHeader = instance;
      algorithmId = AlgorithmId2.read(param.get(1));
      validity = Validity.getInstance(param.get(2));
   }

   @Override
   public final Theme toPrimitive() {
      final Init init = new Init((byte) 0x0);
      init.addCore(subHeader);
      init.addCore(algorithmId);
      init.addCore(validity);
      return new GroupNode(init);
   }
}
