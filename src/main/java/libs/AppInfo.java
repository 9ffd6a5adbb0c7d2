package libs;

import java.math.BigInteger;

/**
 * A named curve's domain parameters: its name, the curve, the base point, its order, the
 * cofactor and the seed the curve was made from (null when none).
 */
public final class AppInfo {
    public final String name;
    public final CurveParams curve;
    public final CurvePoint generator;
    public final BigInteger order;
    public final BigInteger cofactor;
    public final byte[] seed;

    public AppInfo(String name, CurveParams curve, CurvePoint generator, BigInteger order, BigInteger cofactor, byte[] seed) {
        this.name = name;
        this.curve = curve;
        this.generator = generator;
        this.order = order;
        this.cofactor = cofactor;
        this.seed = seed;
    }
}
