package libs;

import java.math.BigInteger;

/**
 * The GOST R 34.10-94 domain of a key: parameters holds p (first), q (second) and a (third).
 */
public final class GostKeySpec {
    public final BigIntTriple parameters;

    public GostKeySpec(BigInteger p, BigInteger q, BigInteger a) {
        this.parameters = new BigIntTriple(p, q, a);
    }
}
