package libs;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * Gets JCA objects for the OpenPGP reader: from the holder's provider first, then from the
 * installed providers, then from Bouncy Castle, which also serves CAST5, Twofish, Camellia, IDEA
 * and the OpenPGP CFB mode of packets without integrity protection.
 */
public final class ProviderHelper {
    public static final java.security.Provider BOUNCY_CASTLE = new org.bouncycastle.jce.provider.BouncyCastleProvider();
    public final TaggedHolder holder;

    public ProviderHelper(TaggedHolder holder) {
        this.holder = holder;
    }

    public Cipher createCipher(String transformation) throws GeneralSecurityException {
        try {
            return this.holder.getCipher(transformation);
        } catch (GeneralSecurityException e) {
            try {
                return Cipher.getInstance(transformation);
            } catch (GeneralSecurityException e2) {
                return Cipher.getInstance(transformation, BOUNCY_CASTLE);
            }
        }
    }

    public MessageDigest createDigest(String algorithm) throws GeneralSecurityException {
        try {
            return this.holder.getMessageDigest(algorithm);
        } catch (GeneralSecurityException e) {
            try {
                return MessageDigest.getInstance(algorithm);
            } catch (GeneralSecurityException e2) {
                return MessageDigest.getInstance(algorithm, BOUNCY_CASTLE);
            }
        }
    }
}
