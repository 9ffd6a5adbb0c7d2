/*
 * Keeps one AES/CBC/NoPadding Cipher per thread and uses it for one-shot encryption or decryption.
 * crypt fetches the thread's cipher through getCipher, has IoUtils.initCipher set it up with the
 * config, mode and key, then runs doFinal over the whole buffer.
 */
package libs;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class AesCipherCache {
    /**
     * A Cipher is not thread-safe while in use, so each thread lazily gets its own instance here;
     * the raw ThreadLocal is why getCipher needs a cast.
     */
    public static final ThreadLocal cipherCache = new ThreadLocal();

    public static byte[] crypt(
            EncFsConfig config, byte[] key, byte[] data, int mode)
            throws CryptoException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = getCipher();
        IoUtils.initCipher(config, mode, cipher, key);
        // With no padding, data must be a whole number of 16-byte AES blocks: 32 bytes in gives 32
        // bytes out, while 20 bytes makes doFinal throw IllegalBlockSizeException.
        return cipher.doFinal(data);
    }

    public static Cipher getCipher() {

        Cipher cipher = (Cipher)cipherCache.get();
        if (cipher != null) return cipher;

        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        } catch (NoSuchPaddingException impossible) {
            throw new IllegalStateException(impossible);
        }

        cipherCache.set(cipher);

        return cipher;
    }
}
