package libs;

import java.math.BigInteger;

/**
 * Elliptic-curve domain parameters: the curve, its base point g, the order n of g, the cofactor h
 * and the seed the curve was generated from (null when unknown).
 */
public class EcDomainSpec {
    public final CurveParams curve;
    public final CurvePoint g;
    public final BigInteger n;
    public final BigInteger h;
    public final byte[] seed;

    public EcDomainSpec(CurveParams curve, CurvePoint g, BigInteger n, BigInteger h, byte[] seed) {
        this.curve = curve;
        this.g = g.normalize();
        this.n = n;
        this.h = h;
        this.seed = seed;
    }

    public EcDomainSpec(CurveParams curve, CurvePoint g, BigInteger n) {
        this(curve, g, n, BigInteger.ONE, null);
    }
}
