package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Type;

import java.nio.ByteBuffer;

/** A certificate extension: its OID, whether it is critical, and its DER-encoded value. */
@Asn1Class(type = Asn1Type.SEQUENCE)
public class CertExtension {
    @Asn1Field(index = 0, type = Asn1Type.OBJECT_IDENTIFIER)
    public String extensionId;

    @Asn1Field(index = 1, type = Asn1Type.BOOLEAN, optional = true)
    public boolean critical;

    @Asn1Field(index = 2, type = Asn1Type.OCTET_STRING)
    public ByteBuffer extensionValue;
}
