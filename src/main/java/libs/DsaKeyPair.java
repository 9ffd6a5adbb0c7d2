package libs;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;

/**
 * The public half of an SSH DSA host key.
 */
public final class DsaKeyPair {
    public final DSAPublicKey key;

    public DsaKeyPair(DSAPublicKey key) {
        this.key = key;
    }

    public DsaKeyPair(BigInteger p, BigInteger q, BigInteger g, BigInteger y) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory factory = CryptoUtils.findProvider("DSA") == null ? KeyFactory.getInstance("DSA")
                : KeyFactory.getInstance("DSA", CryptoUtils.findProvider("DSA"));
        this.key = (DSAPublicKey) factory.generatePublic(new DSAPublicKeySpec(y, p, q, g));
    }
}
