/*
 * Declares an ASN.1 SEQUENCE of two fields, an algorithm identifier sequence then a bit string,
 * which apksig's annotation-driven ASN.1 code reads and writes.
 */
package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Type;

import java.nio.ByteBuffer;

@Asn1Class(type = Asn1Type.SEQUENCE)
public class Asn1Record {
    @Asn1Field(index = 0, type = Asn1Type.SEQUENCE)
    public AlgorithmIdentifier sequence;
    @Asn1Field(index = 1, type = Asn1Type.BIT_STRING)
    public ByteBuffer bitString;
}
