package libs;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PBKDF-OPENSSL SecretKeyFactory: OpenSSL's MD5 password-to-key derivation (EVP_BytesToKey,
 * one round) for a PBEKeySpec with salt and key length in bits.
 */
public class PbkdfSpi extends SecretKeyFactoryBase {

    public PbkdfSpi() {
        super("PBKDF-OpenSSL", null);
    }

    @Override
    public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof PBEKeySpec) {
            PBEKeySpec spec = (PBEKeySpec) keySpec;
            if (spec.getSalt() == null) {
                throw new InvalidKeySpecException("missing required salt");
            }
            if (spec.getKeyLength() <= 0) {
                throw new InvalidKeySpecException("positive key length required: " + spec.getKeyLength());
            }
            if (spec.getPassword().length == 0) {
                throw new IllegalArgumentException("password empty");
            }
            AesKey key = (AesKey) KeyDerivation.derive(spec, 3, 0, spec.getKeyLength());
            return new SecretKeySpec(key.key, "OpenSSLPBKDF");
        }
        throw new InvalidKeySpecException("Invalid KeySpec");
    }
}
