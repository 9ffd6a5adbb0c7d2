package libs;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers of the MEGA storage: node keys are AES-ECB encrypted with the owner's key and
 * base64url coded; a 32-byte file key folds to its 16-byte AES key by XOR of its halves (the same
 * fold packs the key again); attributes and MACs use AES-CBC with a zero IV and no padding.
 * Crypto failures surface as IllegalStateException.
 */
public final class CryptoUtil {
    public static final IvParameterSpec defaultIv = new IvParameterSpec(new byte[16]);

    private CryptoUtil() {
    }

    /** An AES/ECB/NoPadding cipher for mode (Cipher.ENCRYPT_MODE or DECRYPT_MODE). */
    public static Cipher createCipher(Key key, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, key);
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The node key: encoded (base64url, no padding) decrypted block by block with key. */
    public static byte[] decryptKey(Key key, String encoded) {
        byte[] data = Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        try {
            return createCipher(key, Cipher.DECRYPT_MODE).doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The AES key of a node key: a 32-byte file key folded by XOR of its halves; else as is. */
    public static byte[] unpackKey(byte[] nodeKey) {
        return nodeKey.length == 32 ? hashBlock(nodeKey) : nodeKey;
    }

    /** The first 16 bytes XOR the next 16. */
    public static byte[] hashBlock(byte[] key) {
        byte[] folded = new byte[16];
        for (int i = 0; i < 16; i++) {
            folded[i] = (byte) (key[i] ^ key[i + 16]);
        }
        return folded;
    }

    /** AES-CBC decryption with a zero IV and no padding. */
    public static byte[] decrypt(SecretKeySpec key, byte[] data, int offset, int length) {
        return cbc(Cipher.DECRYPT_MODE, key, data, offset, length);
    }

    /** AES-CBC encryption with a zero IV and no padding. */
    public static byte[] cbcEncrypt(SecretKeySpec key, byte[] data, int offset, int length) {
        return cbc(Cipher.ENCRYPT_MODE, key, data, offset, length);
    }

    private static byte[] cbc(int mode, SecretKeySpec key, byte[] data, int offset, int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, key, defaultIv);
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
