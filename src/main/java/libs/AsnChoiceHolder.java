/*
 * Declares an ASN.1 CHOICE whose single alternative, at index 0, decodes into a list of
 * ChoiceEntry items.
 */
package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Type;

import java.util.List;

@Asn1Class(type = Asn1Type.CHOICE)
public class AsnChoiceHolder {
   @Asn1Field(
      index = 0,
      type = Asn1Type.SEQUENCE_OF
   )
   public List<ChoiceEntry> entries;
}
