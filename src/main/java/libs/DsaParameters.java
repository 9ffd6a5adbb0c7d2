package libs;

/** The ASN.1 Dss-Parms: SEQUENCE { p INTEGER, q INTEGER, g INTEGER }. */
public final class DsaParameters extends Auth {
    public final Api p;
    public final Api q;
    public final Api g;

    public DsaParameters(Param seq) {
        if (seq.size() != 3) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        this.p = Api.getInstance(seq.getObjectAt(0));
        this.q = Api.getInstance(seq.getObjectAt(1));
        this.g = Api.getInstance(seq.getObjectAt(2));
    }

    public DsaParameters(java.math.BigInteger p, java.math.BigInteger q, java.math.BigInteger g) {
        this.p = new Api(p);
        this.q = new Api(q);
        this.g = new Api(g);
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
