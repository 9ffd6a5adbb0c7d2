/*
 * Turns a PBEKeySpec into a PasswordKey that carries this factory's fixed iteration count and
 * three sizes. Without a salt, no derivation runs and the key's derived part is null. With a salt,
 * KeyDerivation.derive computes that part, and the tag size is passed to it only when useFastPath
 * is set. Any other KeySpec goes to Dispatcher.throwInvalidKeySpec.
 */
package libs;

import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

/**
 * Makes PasswordKey instances from PBEKeySpec input, with all sizes and the iteration count
 * fixed per factory.
 */
public class PbeKeyFactory extends SecretKeyFactoryBase {
    public final boolean useFastPath;
    public final int iterations;
    public final int keySize;
    public final int ivSize;
    public final int tagSize;

    public PbeKeyFactory(java.lang.String str, Asn1ObjectIdentifier app, boolean z, int i2, int i3, int i4, int i5) {
        super(str, app);
        this.useFastPath = z;
        this.iterations = i2;
        this.keySize = i3;
        this.ivSize = i4;
        this.tagSize = i5;
    }

    @Override
    public final SecretKey engineGenerateSecret(KeySpec keySpec) {
        if (keySpec instanceof PBEKeySpec) {
            PBEKeySpec pBEKeySpec = (PBEKeySpec) keySpec;
            // With no salt, derivation is skipped and PasswordKey gets null for the derived
            // material.
            if (pBEKeySpec.getSalt() == null) {
                return new PasswordKey(this.algorithm, this.provider, this.iterations, this.keySize, this.ivSize, this.tagSize, pBEKeySpec, (Marker3) null);
            }
            // Both overloads get the same iterations, key size and IV size; only the useFastPath
            // variant also receives tagSize.
            Marker3 marker3 = this.useFastPath ? KeyDerivation.derive(pBEKeySpec, this.iterations, this.keySize, this.ivSize, this.tagSize) : KeyDerivation.derive(pBEKeySpec, this.iterations, this.keySize, this.ivSize);
            return new PasswordKey(this.algorithm, this.provider, this.iterations, this.keySize, this.ivSize, this.tagSize, pBEKeySpec, marker3);
        }
        // If throwInvalidKeySpec returns normally instead of throwing, the caller receives null.
        Dispatcher.throwInvalidKeySpec("Invalid KeySpec");
        return null;
    }
}
