package libs;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;

/** An RSA private key with its CRT values as a JCA key; its PKCS#8 encoding comes from the platform's RSA key factory. */
public final class RsaCrtPrivateKey implements RSAPrivateCrtKey {
    public final CrtKeyParams key;

    public RsaCrtPrivateKey(CrtKeyParams key) {
        this.key = key;
    }

    @Override
    public BigInteger getModulus() {
        return key.modulus;
    }

    @Override
    public BigInteger getPrivateExponent() {
        return key.exponent;
    }

    @Override
    public BigInteger getPublicExponent() {
        return key.publicExponent;
    }

    @Override
    public BigInteger getPrimeP() {
        return key.p;
    }

    @Override
    public BigInteger getPrimeQ() {
        return key.q;
    }

    @Override
    public BigInteger getPrimeExponentP() {
        return key.dP;
    }

    @Override
    public BigInteger getPrimeExponentQ() {
        return key.dQ;
    }

    @Override
    public BigInteger getCrtCoefficient() {
        return key.qInv;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public byte[] getEncoded() {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(key.modulus, key.publicExponent, key.exponent,
                    key.p, key.q, key.dP, key.dQ, key.qInv)).getEncoded();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
