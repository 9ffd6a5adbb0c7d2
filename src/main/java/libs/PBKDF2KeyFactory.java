/*
 * Turns a PBEKeySpec into a PasswordKey after checking, in order, for a salt, a positive iteration
 * count, a positive key length and a non-empty password; any other KeySpec type is rejected.
 */
package libs;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

public class PBKDF2KeyFactory extends SecretKeyFactoryBase {

    /**
     * Size handed to KeyDerivation.derive and stored in every key this factory makes.
     */
    public final int keySize;

    public PBKDF2KeyFactory(java.lang.String name, int keySize) {
        super(name, Constants.PROVIDER);
        this.keySize = keySize;
    }

    @Override
    public final SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof PBEKeySpec) {
            PBEKeySpec pbeKeySpec = (PBEKeySpec) keySpec;
            if (pbeKeySpec.getSalt() == null) {
                Dispatcher.throwInvalidKeySpec("missing required salt");
                return null;
            }

            if (pbeKeySpec.getIterationCount() <= 0) {
                throw new InvalidKeySpecException("positive iteration count required: " +
                        pbeKeySpec.getIterationCount());
            }

            if (pbeKeySpec.getKeyLength() <= 0) {
                throw new InvalidKeySpecException("positive key length required: " +
                        pbeKeySpec.getKeyLength());
            }

            if (pbeKeySpec.getPassword().length == 0) {
                ErrorThrower.throwIllegalArgumentMessage("password empty");
                return null;
            }

            int keyLength = pbeKeySpec.getKeyLength();
            // The requested key length from the spec goes both to the derivation and to the
            // resulting key, alongside the fixed value 1 used in both calls.
            Marker3 derivedKey = KeyDerivation.derive(pbeKeySpec, keySize, 1, keyLength);
            return new PasswordKey(algorithm, provider, keySize, 1,
                    keyLength, -1, pbeKeySpec, derivedKey);
        }

        Dispatcher.throwInvalidKeySpec("Invalid KeySpec");
        return null;
    }
}
