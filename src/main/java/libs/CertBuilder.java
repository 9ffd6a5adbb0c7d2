package libs;

import java.io.IOException;
import java.util.HashMap;

/**
 * The fields of a certificate to be signed (the TBSCertificate), added by name in any order and
 * written in X.509 order. The version is written only above v1 (0), and the extensions only for
 * v3 (2).
 */
public final class CertBuilder {
    private static final String[] ORDER = {"serialNumber", "algorithmID", "issuer", "validity", "subject", "key"};

    public final HashMap<String, Object> fields = new HashMap<>();

    public void add(CertAttrSet field, String name) {
        fields.put(name, field);
    }

    public void add(EncodableField field, String name) {
        fields.put(name, field);
    }

    /** The DER TBSCertificate SEQUENCE. */
    public byte[] encode() throws IOException {
        DerEncoder body = new DerEncoder();
        VersionField version = (VersionField) fields.get("version");
        int v = version == null ? 0 : version.version;
        if (v > 0) {
            version.encode(body);
        }
        for (String name : ORDER) {
            Object field = fields.get(name);
            if (field == null) {
                throw new IOException("certificate field missing: " + name);
            }
            write(body, field);
        }
        if (v == 2 && fields.get("extensions") != null) {
            write(body, fields.get("extensions"));
        }
        DerEncoder out = new DerEncoder();
        out.writeTagged((byte) 0x30, body);
        return out.toByteArray();
    }

    private static void write(DerEncoder out, Object field) throws IOException {
        if (field instanceof CertAttrSet) {
            ((CertAttrSet) field).encode(out);
        } else {
            ((EncodableField) field).writeTo(out);
        }
    }
}
