package libs;

import java.math.BigInteger;

/**
 * Holds elliptic curve domain parameters.
 */
public final class KeyParametersHolder implements BigIntegerConstants2 {
    public final CurveParams params;
    public final CurvePoint publicKey;
    public final BigInteger order;
    public final BigInteger generator;
    public final byte[] seed;

    /**
     * publicKey keeps point.p(), not the point given; seed is stored by reference.
     */
    public KeyParametersHolder(CurveParams curve, CurvePoint point, BigInteger order, BigInteger generator, byte[] seed) {
        this.params = curve;
        this.publicKey = point.p();
        this.order = order;
        this.generator = generator;
        this.seed = seed;
    }

    /**
     * Generator defaults to ONE and seed to null.
     */
    public KeyParametersHolder(CurveParams params, CurvePoint publicKey, BigInteger order) {
        this(params, publicKey, order, ONE, null);
    }
}
