/*
 * Maps an ASN.1 SEQUENCE onto fields for the apksig ASN.1 codec. Each annotation's index gives the
 * field's position; certificates and crls are optional and carried under implicit context tags 0
 * and 1.
 */
package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Tagging;
import com.android.apksig.internal.asn1.Asn1Type;

import java.nio.ByteBuffer;

@Asn1Class(type = Asn1Type.SEQUENCE)
public class SignedData {
    @Asn1Field(index = 0, type = Asn1Type.INTEGER)
    public int version;

    @Asn1Field(index = 1, type = Asn1Type.SET_OF)
    public java.util.List<AlgorithmIdentifier> digestAlgorithms;

    @Asn1Field(index = 2, type = Asn1Type.SEQUENCE)
    public ContentInfo contentInfo;

    @Asn1Field(index = 3, optional = true, tagging = Asn1Tagging.IMPLICIT, tagNumber = 0, type = Asn1Type.SET_OF)
    public java.util.List<ByteSlice> certificates;

    @Asn1Field(index = 4, optional = true, tagging = Asn1Tagging.IMPLICIT, tagNumber = 1, type = Asn1Type.SET_OF)
    public java.util.List<ByteBuffer> crls;

    @Asn1Field(index = 5, type = Asn1Type.SET_OF)
    public java.util.List<SignerInfo> signerInfos;
}
