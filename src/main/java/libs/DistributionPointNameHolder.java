/*
 * Wraps a tagged name value and picks how to read it by tag number: tag 0 is read as a NameList
 * and any other tag through SetElement. toPrimitive re-wraps the value under the same tag.
 * toString prints the value under a label that matches that choice.
 */
package libs;

public final class DistributionPointNameHolder extends Asn1Object implements ChoiceObject  {
   public final int nameType;
   public final Asn1Encodable nameValue;


   public DistributionPointNameHolder(Height distPointName) {
      this.nameType = distPointName.tagNo;
      if (nameType == 0) {
         nameValue = NameList.from(Param.getInstance(distPointName.getObject()));
      } else {
         nameValue = SetElement.fromTagged(distPointName);
      }
   }

   @Override
   public final Theme toPrimitive() {
      // Reuses the tag number kept from construction, so the object re-encodes under the tag it
      // was read with.
      return new HeightSpec(false, nameType, nameValue);
   }

   @Override
   public final String toString() {
      String separator = LineSeparators.lineSeparator;

      StringBuffer buffer = new StringBuffer();
      buffer.append("DistributionPointName: [");
      buffer.append(separator);
      if (this.nameType == 0) {
         appendField(buffer, separator, "fullName", this.nameValue.toString());
      } else {
         appendField(buffer, separator, "nameRelativeToCRLIssuer", this.nameValue.toString());
      }

      buffer.append("]");
      buffer.append(separator);
      return buffer.toString();
   }

   /**
    * Appends a label line indented by four spaces, such as "    fullName:". The value follows on
    * its own line, indented by eight spaces, and each line ends with the given separator.
    */
   public static void appendField(StringBuffer buffer, String separator, String label, String value) {
      buffer.append("    ");
      buffer.append(label);
      buffer.append(":");
      buffer.append(separator);
      buffer.append("    ");
      buffer.append("    ");
      buffer.append(value);
      buffer.append(separator);
   }
}
