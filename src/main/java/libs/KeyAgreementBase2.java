package libs;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreement;

/**
 * One side of a Diffie-Hellman style key exchange over JCA: initParams makes our key pair for the
 * group and sets publicValue (what is sent); computeSecret takes the peer's value and sets
 * sharedSecret.
 */
public abstract class KeyAgreementBase2 {
    public final java.security.KeyPairGenerator keyPairGenerator;
    public final KeyAgreement keyAgreement;
    public byte[] publicValue;
    public BigInteger sharedSecret;

    public KeyAgreementBase2(String keyPairAlgorithm, String agreementAlgorithm) {
        this.keyPairGenerator = ProviderRegistry.getKeyPairGenerator(keyPairAlgorithm);
        try {
            this.keyAgreement = KeyAgreement.getInstance(agreementAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public abstract void initParams(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException, InvalidKeyException;

    public abstract void computeSecret(byte[] peerValue) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException;
}
