package libs;

/**
 * The SubjectKeyIdentifier extension (2.5.29.14): an OCTET STRING key id.
 */
public final class KeyIdExtension implements CertAttrSet {
    public final byte[] keyId;

    public KeyIdExtension(byte[] keyId) {
        this.keyId = keyId.clone();
    }

    @Override
    public void encode(DerEncoder out) {
        DerEncoder value = new DerEncoder();
        value.writeOctetString(keyId);
        ExtensionList.writeExtension(out, "2.5.29.14", value);
    }

    @Override
    public String getName() {
        return "SubjectKeyIdentifier";
    }
}
