/*
 * Builds an ASN.1 structure from elliptic-curve domain parameters. The constructor classifies the
 * curve's field as prime or characteristic-two, stores the matching object identifier in keyKind,
 * and rejects any other field. toPrimitive then encodes coefficients a and b as fixed-length byte
 * strings, adds the optional extra bytes, and wraps the parts in a GroupNode.
 */
package libs;

public final class EcDomainKeySpec extends Asn1Object implements NumberConstants {
   public final CurveParams domainParams;
   public final byte[] extraBytes;
   /**
    * Stays null only if the constructor throws. toPrimitive relies on it being set.
    */
   public Asn1ObjectIdentifier keyKind = null;

   public EcDomainKeySpec(CurveParams params, byte[] extra) {
      this.domainParams = params;
      this.extraBytes = extra;
      if (params.field instanceof BigIntegerWrapper) {
         this.keyKind = NumberConstants.PRIME_FIELD;
      } else {
         Numeric field = params.field;
         // characteristic-two extension field
         if (field.intValue() > 1 && field.bigValue().equals(BigIntegerConstants2.TWO) && field instanceof F2mParams) {
            this.keyKind = NumberConstants.BINARY_FIELD;
         } else {
            ErrorThrower.throwIllegalArgumentMessage("This type of ECCurve is not implemented");
         }
      }
   }

   @Override
	public final Theme toPrimitive() {
      Init parts = new Init((byte) 0);
      Asn1ObjectIdentifier primeField = NumberConstants.PRIME_FIELD;
      Asn1ObjectIdentifier kind = this.keyKind;
      if (kind.equals(primeField)) {
         CurveParams params = this.domainParams;
         FieldElement coord = params.coefA;
         // The byte length is the coefficient's bit length rounded up to whole bytes. For example,
         // 255 bits gives (255 + 7) / 8 = 32 bytes.
         byte[] encoded = AbstractKeyAgreement.toFixedLengthBytes((coord.bitLength() + 7) / 8, coord.toBigInteger());
         parts.addCore(new ByteArrayPart(encoded));
         coord = params.coefB;
         encoded = AbstractKeyAgreement.toFixedLengthBytes((coord.bitLength() + 7) / 8, coord.toBigInteger());
         parts.addCore(new ByteArrayPart(encoded));
      } else if (kind.equals(NumberConstants.BINARY_FIELD)) {
         CurveParams params = this.domainParams;
         FieldElement coord = params.coefA;
         byte[] encoded = AbstractKeyAgreement.toFixedLengthBytes((coord.bitLength() + 7) / 8, coord.toBigInteger());
         parts.addCore(new ByteArrayPart(encoded));
         coord = params.coefB;
         encoded = AbstractKeyAgreement.toFixedLengthBytes((coord.bitLength() + 7) / 8, coord.toBigInteger());
         parts.addCore(new ByteArrayPart(encoded));
      }

      byte[] extra = this.extraBytes;
      // The extra bytes are optional. When null, the group holds only the two coefficients.
      if (extra != null) {
         parts.addCore(new Validity(extra));
      }

      return new GroupNode(parts);
   }
}
