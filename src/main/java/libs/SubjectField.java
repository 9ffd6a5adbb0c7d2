package libs;

/**
 * The certificate's "subject" field: the name of the key's owner.
 */
public final class SubjectField implements CertAttrSet {
    public final Issuer dname;

    public SubjectField(Issuer dname) {
        this.dname = dname;
    }

    @Override
    public void encode(DerEncoder out) {
        dname.encode(out);
    }

    @Override
    public String getName() {
        return "subject";
    }
}
