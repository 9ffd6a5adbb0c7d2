/*
 * ASN.1 SEQUENCE mapping for an algorithm identifier. Field 1 holds the object identifier as a
 * string. Field 2 is an explicitly tagged [0] value of any type, kept as raw bytes.
 */
package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Tagging;
import com.android.apksig.internal.asn1.Asn1Type;

@Asn1Class(type = Asn1Type.SEQUENCE)
public class AlgorithmIdentifier {
    @Asn1Field(index = 1, type = Asn1Type.OBJECT_IDENTIFIER)
    public String algorithm;
    @Asn1Field(index = 2, tagNumber = 0, tagging = Asn1Tagging.EXPLICIT, type = Asn1Type.ANY)
    public ByteSlice parameters;
}
