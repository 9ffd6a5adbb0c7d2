package libs;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * A GOST R 34.10-94 private key: the secret x over its domain. It has no standard encoding, so
 * getEncoded gives null, as the PrivateKey contract allows.
 */
public final class GostPrivateKey implements PrivateKey {
    public final BigInteger x;
    public final GostKeySpec spec;

    public GostPrivateKey(BigInteger x, GostKeySpec spec) {
        this.x = x;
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
