package libs;

import java.math.BigInteger;

/**
 * The MAC of a PKCS #12 PFX: the digest info of the MAC, its salt, and the key-derivation
 * iteration count, which is left out when it is the default 1.
 */
public final class PfxMacData extends Asn1Object {
    public static final BigInteger DEFAULT_ITERATIONS = BigInteger.ONE;

    public final PayloadInfo digestInfo;
    public final byte[] salt;
    public final BigInteger iterationCount;

    public PfxMacData(PayloadInfo digestInfo, byte[] salt, int iterationCount) {
        this.digestInfo = digestInfo;
        this.salt = salt.clone();
        this.iterationCount = BigInteger.valueOf(iterationCount);
    }

    public PfxMacData(Param seq) {
        this.digestInfo = new PayloadInfo(Param.getInstance(seq.getObjectAt(0)));
        this.salt = OctetString.fromObject(seq.getObjectAt(1)).getOctets().clone();
        this.iterationCount = seq.size() == 3 ? Asn1Integer.getInstance(seq.getObjectAt(2)).getValue() : DEFAULT_ITERATIONS;
    }

    @Override
    public Theme toPrimitive() {
        Init v = new Init((byte) 0);
        v.addCore(this.digestInfo);
        v.addCore(new ByteArrayPart(this.salt));
        if (!this.iterationCount.equals(DEFAULT_ITERATIONS)) {
            v.addCore(new Asn1Integer(this.iterationCount));
        }
        return new GroupNode(v);
    }
}
