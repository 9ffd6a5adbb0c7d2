package libs;

import java.io.IOException;

/**
 * A PKCS#7 ContentInfo: SEQUENCE { contentType OID, [0] EXPLICIT content OPTIONAL }. SET is the
 * "data" type (1.2.840.113549.1.7.1), CONTENT the "signedData" type (1.2.840.113549.1.7.2). The
 * content's bytes are written as one SEQUENCE, whatever tag its DerReader carries.
 */
public final class DerWrapper {
    public static final String SET = "1.2.840.113549.1.7.1";
    public static final String CONTENT = "1.2.840.113549.1.7.2";

    public final String contentType;
    public final DerReader content;

    public DerWrapper(String contentType, DerReader content) {
        this.contentType = contentType;
        this.content = content;
    }

    public void append(DerEncoder out) throws IOException {
        DerEncoder body = new DerEncoder();
        body.writeValue((byte) 6, new Asn1ObjectIdentifier(contentType).getContents());
        if (content != null) {
            DerEncoder inner = new DerEncoder();
            inner.writeValue((byte) 0x30, content.value);
            body.writeTagged((byte) 0xA0, inner);
        }
        out.writeTagged((byte) 0x30, body);
    }
}
