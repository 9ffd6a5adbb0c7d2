package libs;

/** The ASN.1 Dss-Parms: SEQUENCE { p INTEGER, q INTEGER, g INTEGER }. */
public final class DsaParameters extends Asn1Object {
    public final Asn1Integer p;
    public final Asn1Integer q;
    public final Asn1Integer g;

    public DsaParameters(Param seq) {
        if (seq.size() != 3) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        this.p = Asn1Integer.getInstance(seq.getObjectAt(0));
        this.q = Asn1Integer.getInstance(seq.getObjectAt(1));
        this.g = Asn1Integer.getInstance(seq.getObjectAt(2));
    }

    public DsaParameters(java.math.BigInteger p, java.math.BigInteger q, java.math.BigInteger g) {
        this.p = new Asn1Integer(p);
        this.q = new Asn1Integer(q);
        this.g = new Asn1Integer(g);
    }

    /** The parameters as they are, null as null, anything else read as a sequence. */
    public static DsaParameters parse(Object obj) {
        if (obj == null || obj instanceof DsaParameters) {
            return (DsaParameters) obj;
        }
        return new DsaParameters(Param.getInstance(obj));
    }

    @Override
    public Theme toPrimitive() {
        Init v = new Init((byte) 0);
        v.addCore(this.p);
        v.addCore(this.q);
        v.addCore(this.g);
        return new GroupNode(v);
    }
}
