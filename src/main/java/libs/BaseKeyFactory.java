package libs;

import java.io.IOException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Key factory base: turns PKCS#8 and X.509 encoded key specs into keys through the subclass's
 * generatePrivate and generatePublic, and gives keys back in those encodings.
 */
public abstract class BaseKeyFactory extends KeyFactorySpi {

    public abstract PrivateKey generatePrivate(PrivateKeyInfo privateKeyInfo) throws IOException;

    public abstract PublicKey generatePublic(PairSequence publicKeyInfo) throws IOException;

    @Override
    public PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof PKCS8EncodedKeySpec) {
            try {
                return generatePrivate(PrivateKeyInfo.getInstance(((PKCS8EncodedKeySpec) keySpec).getEncoded()));
            } catch (Exception e) {
                throw new InvalidKeySpecException("encoded key spec not recognized: " + e.getMessage(), e);
            }
        }
        throw new InvalidKeySpecException("key spec not recognized");
    }

    /** Declares no checked exception so subclasses can call it alike; an unknown spec still throws InvalidKeySpecException. */
    @Override
    public PublicKey engineGeneratePublic(KeySpec keySpec) {
        try {
            if (keySpec instanceof X509EncodedKeySpec) {
                try {
                    return generatePublic(PairSequence.getInstance(((X509EncodedKeySpec) keySpec).getEncoded()));
                } catch (Exception e) {
                    throw new InvalidKeySpecException("encoded key spec not recognized: " + e.getMessage(), e);
                }
            }
            throw new InvalidKeySpecException("key spec not recognized");
        } catch (InvalidKeySpecException e) {
            throw BaseKeyFactory.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        if (keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class) && "PKCS#8".equals(key.getFormat())) {
            return new PKCS8EncodedKeySpec(key.getEncoded());
        }
        if (keySpec.isAssignableFrom(X509EncodedKeySpec.class) && "X.509".equals(key.getFormat())) {
            return new X509EncodedKeySpec(key.getEncoded());
        }
        throw new InvalidKeySpecException("not implemented yet " + key + " " + keySpec);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
