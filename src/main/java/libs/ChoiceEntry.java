package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Type;

/**
 * One relative distinguished name of an X.500 name: a SET OF type-and-value pairs, each an OID and
 * its value of any type.
 */
@Asn1Class(type = Asn1Type.UNENCODED_CONTAINER)
public class ChoiceEntry {
    @Asn1Field(index = 0, type = Asn1Type.SET_OF)
    public java.util.List<Attribute2> attributes;
}
