package libs;

import java.math.BigInteger;

/**
 * Holds elliptic curve domain parameters.
 */
public final class KeyParametersHolder implements BigIntegerConstants2 {
    public final CurveParams params;
    public final CurvePoint generator;
    public final BigInteger order;
    public final BigInteger cofactor;
    public final byte[] seed;

    /**
     * generator keeps the point given in normal form; seed is stored by reference.
     */
    public KeyParametersHolder(CurveParams curve, CurvePoint point, BigInteger order, BigInteger generator, byte[] seed) {
        this.params = curve;
        this.generator = point.normalize();
        this.order = order;
        this.cofactor = generator;
        this.seed = seed;
    }

    /**
     * Generator defaults to ONE and seed to null.
     */
    public KeyParametersHolder(CurveParams params, CurvePoint publicKey, BigInteger order) {
        this(params, publicKey, order, ONE, null);
    }
}
