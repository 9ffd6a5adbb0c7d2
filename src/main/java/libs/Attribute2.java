/*
 * Maps an ASN.1 SEQUENCE for apksig's annotation-driven codec: an object identifier at index 0,
 * then a SET OF values kept as ByteSlice.
 */
package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Type;

@Asn1Class(type = Asn1Type.SEQUENCE)
public class Attribute2 {
    @Asn1Field(index = 0, type = Asn1Type.OBJECT_IDENTIFIER)
    public java.lang.String oid;

    @Asn1Field(index = 1, type = Asn1Type.SET_OF)
    public java.util.List<ByteSlice> values;
}
