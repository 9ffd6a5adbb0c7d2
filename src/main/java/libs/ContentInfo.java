/*
 * ASN.1 SEQUENCE holding a content type identifier and optional content bytes.
 */
package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Tagging;
import com.android.apksig.internal.asn1.Asn1Type;

import java.nio.ByteBuffer;

@Asn1Class(type = Asn1Type.SEQUENCE)
public class ContentInfo {
    /**
     * Optional content, wrapped in an explicit context tag 0 around an octet string; it may stay
     * null.
     */
    @Asn1Field(index = 1, optional = true, tagNumber = 0, tagging = Asn1Tagging.EXPLICIT, type = Asn1Type.OCTET_STRING)
    public ByteBuffer content;
    @Asn1Field(index = 0, type = Asn1Type.OBJECT_IDENTIFIER)
    public String contentType = "1.2.840.113549.1.7.1";
}
