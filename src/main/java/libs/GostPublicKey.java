package libs;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * A GOST R 34.10-94 public key: y = a^x mod p over its domain. It has no standard encoding, so
 * getEncoded gives null, as the PublicKey contract allows.
 */
public final class GostPublicKey implements PublicKey {
    public final BigInteger y;
    public final GostKeySpec spec;

    public GostPublicKey(BigInteger y, GostKeySpec spec) {
        this.y = y;
        this.spec = spec;
    }

    @Override
    public String getAlgorithm() {
        return "GOST3410";
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
