/*
 * A DES secret-key factory that turns a DESKeySpec into a SecretKeySpec key and converts keys back
 * into SecretKeySpec or DESKeySpec form, passing other specs to the base factory.
 */
package libs;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DesKeyFactory extends SecretKeyFactoryBase {
    public DesKeyFactory() {
        super("DES", null);
    }

    @Override
    public final SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof DESKeySpec) {
            DESKeySpec des = (DESKeySpec) keySpec;
            // Only the DESKeySpec's key bytes are kept, and the result is a plain SecretKeySpec
            // labelled DES.
            return new SecretKeySpec(des.getKey(), "DES");
        }
        return super.engineGenerateSecret(keySpec);
    }

    @Override
    public final KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (keySpec == null) {
            Diagnostics.throwInvalidKeySpec("keySpec parameter is null");
        } else if (key == null) {
            Diagnostics.throwInvalidKeySpec("key parameter is null");
        } else if (SecretKeySpec.class.isAssignableFrom(keySpec)) {
            // Copies the encoded bytes under the algorithm name held by the base factory.
            return new SecretKeySpec(key.getEncoded(), algorithm);
        } else {
            if (DESKeySpec.class.isAssignableFrom(keySpec)) {
                byte[] bytes = key.getEncoded();
                try {
                    // DESKeySpec needs at least eight key bytes; a failure is rethrown as
                    // InvalidKeySpecException carrying the cause's text.
                    return new DESKeySpec(bytes);
                } catch (Exception e) {
                    throw new InvalidKeySpecException(e.toString());
                }
            }
            Diagnostics.throwInvalidKeySpec("Invalid KeySpec");
        }
        return null;
    }
}
