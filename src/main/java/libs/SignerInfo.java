package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Tagging;
import com.android.apksig.internal.asn1.Asn1Type;

import java.nio.ByteBuffer;

/**
 * One signer of a SignedData: the signer's certificate reference, the digest and signature
 * algorithms, the signed and unsigned attributes (implicit tags 0 and 1) and the signature.
 */
@Asn1Class(type = Asn1Type.SEQUENCE)
public class SignerInfo {
    @Asn1Field(index = 0, type = Asn1Type.INTEGER)
    public int version;

    @Asn1Field(index = 1, type = Asn1Type.ANY)
    public ByteSlice sid;

    @Asn1Field(index = 2, type = Asn1Type.SEQUENCE)
    public AlgorithmIdentifier digestAlgorithm;

    @Asn1Field(index = 3, optional = true, tagging = Asn1Tagging.IMPLICIT, tagNumber = 0, type = Asn1Type.SET_OF)
    public java.util.List<Attribute2> signedAttrs;

    @Asn1Field(index = 4, type = Asn1Type.SEQUENCE)
    public AlgorithmIdentifier signatureAlgorithm;

    @Asn1Field(index = 5, type = Asn1Type.OCTET_STRING)
    public ByteBuffer signature;

    @Asn1Field(index = 6, optional = true, tagging = Asn1Tagging.IMPLICIT, tagNumber = 1, type = Asn1Type.SET_OF)
    public java.util.List<Attribute2> unsignedAttrs;
}
