package libs;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Base of the SSH host private keys: the JCA key, and signatures made through the provider found
 * for the algorithm, or the platform default when none is.
 */
public abstract class AbstractPrivateKey implements DecryptingKey {
    public PrivateKey privateKey;

    public AbstractPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public Signature createSignature(String algorithm) throws NoSuchAlgorithmException {
        return CryptoUtils.findProvider(algorithm) == null ? Signature.getInstance(algorithm)
                : Signature.getInstance(algorithm, CryptoUtils.findProvider(algorithm));
    }
}
