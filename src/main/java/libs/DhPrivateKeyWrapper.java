package libs;

import java.math.BigInteger;
import java.security.KeyFactory;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/** A DH public key (DhKeyPairGenerator's KeyPair public half) over DhPrivateKey's value. */
public final class DhPrivateKeyWrapper implements DHPublicKey {
    public final DhPrivateKey key;

    public DhPrivateKeyWrapper(DhPrivateKey key) {
        this.key = key;
    }

    @Override
    public BigInteger getY() {
        return key.value;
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
        return "X.509";
    }

    /** The X.509 encoding, from the platform's DH key factory; null where it has none. */
    @Override
    public byte[] getEncoded() {
        try {
            return KeyFactory.getInstance("DH").generatePublic(new DHPublicKeySpec(key.value, key.params.p, key.params.g)).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }
}
