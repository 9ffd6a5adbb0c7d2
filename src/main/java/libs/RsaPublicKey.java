package libs;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/** An RSA public key (n, e) as a JCA key; its X.509 encoding comes from the platform's RSA key factory. */
public final class RsaPublicKey implements RSAPublicKey {
    public final BigInteger modulus;
    public final BigInteger publicExponent;

    public RsaPublicKey(BigIntegerKeyParams key) {
        this.modulus = key.modulus;
        this.publicExponent = key.exponent;
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, publicExponent)).getEncoded();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
