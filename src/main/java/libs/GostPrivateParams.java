package libs;

import java.math.BigInteger;

/**
 * A GOST R 34.10 private key: the secret x with its domain parameters.
 */
public final class GostPrivateParams extends KeyParams {
    public final BigInteger x;

    public GostPrivateParams(BigInteger x, DsaDomain domainParameters) {
        super(true, domainParameters);
        this.x = x;
    }
}
