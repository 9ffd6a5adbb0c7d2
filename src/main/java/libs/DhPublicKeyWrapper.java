package libs;

import java.math.BigInteger;
import java.security.KeyFactory;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;

/** A DH private key (DhKeyPairGenerator's KeyPair private half) over DhPublicKey's value. */
public final class DhPublicKeyWrapper implements DHPrivateKey {
    public final DhPublicKey key;

    public DhPublicKeyWrapper(DhPublicKey key) {
        this.key = key;
    }

    @Override
    public BigInteger getX() {
        return key.publicValue;
    }

    @Override
    public DHParameterSpec getParams() {
        return new DHParameterSpec(key.params.p, key.params.g, key.params.valueLength);
    }

    @Override
    public String getAlgorithm() {
        return "DH";
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    /** The PKCS #8 encoding, from the platform's DH key factory; null where it has none. */
    @Override
    public byte[] getEncoded() {
        try {
            return KeyFactory.getInstance("DH").generatePrivate(new DHPrivateKeySpec(key.publicValue, key.params.p, key.params.g)).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }
}
