package libs;

/**
 * The certificate's "version" field: 0 for v1, 1 for v2, 2 for v3.
 */
public final class VersionField implements CertAttrSet {
    public final int version;

    public VersionField(int version) {
        this.version = version;
    }

    /** [0] EXPLICIT INTEGER. */
    @Override
    public void encode(DerEncoder out) {
        DerEncoder body = new DerEncoder();
        body.writeValue((byte) 2, new byte[] {(byte) version});
        out.writeTagged((byte) 0xA0, body);
    }

    @Override
    public String getName() {
        return "version";
    }
}
