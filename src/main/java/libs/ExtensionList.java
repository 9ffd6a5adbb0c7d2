package libs;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * The certificate's "extensions" field: the extensions by name, in the order added.
 */
public final class ExtensionList implements CertAttrSet {
    public final LinkedHashMap<String, CertAttrSet> extensions = new LinkedHashMap<>();

    public void add(CertAttrSet extension, String name) {
        extensions.put(name, extension);
    }

    /** [3] EXPLICIT SEQUENCE OF Extension. */
    @Override
    public void encode(DerEncoder out) throws IOException {
        DerEncoder list = new DerEncoder();
        for (CertAttrSet extension : extensions.values()) {
            extension.encode(list);
        }
        DerEncoder sequence = new DerEncoder();
        sequence.writeTagged((byte) 0x30, list);
        out.writeTagged((byte) 0xA3, sequence);
    }

    @Override
    public String getName() {
        return "extensions";
    }

    /** Extension ::= SEQUENCE { extnID OID, extnValue OCTET STRING } (not critical). */
    static void writeExtension(DerEncoder out, String oid, DerEncoder value) {
        DerEncoder body = new DerEncoder();
        body.writeValue((byte) 6, new Asn1ObjectIdentifier(oid).getContents());
        body.writeOctetString(value.toByteArray());
        out.writeTagged((byte) 0x30, body);
    }
}
