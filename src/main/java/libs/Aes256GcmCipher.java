/*
 * Encrypts and decrypts SSH-style packets with AES-256-GCM. The first four bytes (the packet
 * length) stay in clear and are authenticated as additional data; the rest is sealed or opened.
 * init stores the key, a 12-byte nonce and the direction. transform tries a native AEAD routine
 * first and falls back to a fresh JCE cipher if that is unavailable or throws. After each packet
 * the nonce's last eight bytes advance as a counter, so packets must be transformed in the peer's
 * order.
 */
package libs;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes256GcmCipher extends AbstractCipher {
    /**
     * Holds only the first keyLength (32) bytes of the supplied key material.
     */
    public byte[] key;
    /**
     * Bytes 4 to 11 act as a big-endian invocation counter; bytes 0 to 3 stay fixed.
     */
    public byte[] nonce;
    /**
     * 0 selects encryption; any other value selects decryption.
     */
    public int mode;

    // Copy of the packet length, used as additional authenticated data
    public final byte[] lengthBytes = new byte[4];

    public Aes256GcmCipher() {
        super("AES/GCM/NoPadding", "AES", 32, "aes256-gcm@openssh.com");
    }

    @Override
    public final int getBlockSize() {
        return 16;
    }

    @Override
    public final void init(byte[] iv, int mode, byte[] keyMaterial) {
        this.mode = mode;
        try {
            this.key = new byte[keyLength];
            java.lang.System.arraycopy(keyMaterial, 0, this.key, 0, keyLength);
            SecretKeySpec keySpec = new SecretKeySpec(this.key, algorithm);
            nonce = new byte[12];
            // Only the first 12 bytes of iv are used, so iv must hold at least 12.
            java.lang.System.arraycopy(iv, 0, nonce, 0, 12);
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nonce);
            // Maps mode 0 to Cipher.ENCRYPT_MODE (1) and every other mode to DECRYPT_MODE (2),
            // with a 128-bit tag.
            cipher.init(mode == 0 ? 1 : 2, keySpec, gcmSpec);
        } catch (InvalidKeyException e) {
            ErrorThrower.throwIoMessage("Invalid encryption key");
        } catch (InvalidAlgorithmParameterException e) {
            ErrorThrower.throwIoMessage("Invalid algorithm parameter");
        }
    }

    @Override
    public final boolean isAead() {
        return true;
    }

    @Override
    public final void transform(int inputOffset, int outputOffset, int length, byte[] src, byte[] dest) throws IOException {
        // length counts the 4-byte length prefix, and a length of zero leaves dest untouched.
        if (length > 0) {
            if (src.length - inputOffset < length) {
                MultiFunction.throwTooSmallForTransform(src.length, length, "Input buffer of ");
            } else if (dest.length - outputOffset < length) {
                MultiFunction.throwTooSmallForTransform(dest.length, length, "Output buffer of ");
            } else {
                boolean fallback = true;
                if (NativeCrypto.aesGcmAvailable) {
                    try {
                        // The prefix is copied unchanged into dest and into lengthBytes, which
                        // serves as the additional data.
                        java.lang.System.arraycopy(src, inputOffset, dest, outputOffset, 4);
                        java.lang.System.arraycopy(src, inputOffset, lengthBytes, 0, 4);
                        if (mode == 0) {
                            // 16 is the tag size in bytes.
                            NativeCrypto.aeadSeal(NativeCrypto.aesGcm256Id, key, 16, dest, outputOffset + 4, nonce, src, inputOffset + 4, length - 4, lengthBytes);
                        } else {
                            NativeCrypto.aeadOpen(NativeCrypto.aesGcm256Id, key, 16, dest, outputOffset + 4, nonce, src, inputOffset + 4, length - 4, lengthBytes);
                        }

                        // Increment the invocation counter held in the last 8 bytes of the nonce
                        for (int i = 11; i >= 4 && ++nonce[i] == 0; i--) {
                        }

                        // Reached only when the native call returns normally, so the counter
                        // advances only on native success; otherwise the JCE path below handles
                        // the packet.
                        fallback = false;
                    } catch (Throwable t) {
                        // Any failure of the native path falls back to the JCE cipher
                    }
                }

                if (fallback) {
                    try {
                        // A new cipher is built for every packet because JCE GCM rejects a second
                        // encryption under the same key and IV.
                        cipher = AbstractCipher.createCipher("AES/GCM/NoPadding");
                        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
                        GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nonce);
                        cipher.init(mode == 0 ? 1 : 2, keySpec, gcmSpec);
                        cipher.updateAAD(src, inputOffset, 4);
                        java.lang.System.arraycopy(src, inputOffset, dest, outputOffset, 4);
                        // When decrypting, doFinal checks the trailing 16-byte tag and throws
                        // AEADBadTagException, a BadPaddingException, on mismatch.
                        byte[] encrypted = cipher.doFinal(src, inputOffset + 4, length - 4);
                        java.lang.System.arraycopy(encrypted, 0, dest, outputOffset + 4, encrypted.length);
                        // Increment the invocation counter held in the last 8 bytes of the nonce
                        for (int i = 11; i >= 4 && ++nonce[i] == 0; --i) {
                        }
                    } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException e) {
                        throw ViewUtils.wrapException(e.getMessage(), e);
                    }
                }
            }
        }
    }
}
