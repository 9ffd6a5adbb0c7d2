package libs;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * XChaCha20-Poly1305, the gocryptfs content cipher with 24-byte nonces: HChaCha20 makes a subkey
 * from the key and the first 16 nonce bytes, then ChaCha20-Poly1305 runs with the last 8.
 */
public final class ChaChaCipher {
    private ChaChaCipher() {
    }

    /** Seals length bytes of src into out at outOff: the ciphertext and its 16-byte tag. */
    public static void seal(byte[] key, byte[] nonce, byte[] aad, byte[] src, int offset, int length, byte[] out, int outOff)
            throws GeneralSecurityException {
        Cipher cipher = init(Cipher.ENCRYPT_MODE, key, nonce, aad);
        cipher.doFinal(src, offset, length, out, outOff);
    }

    /** Opens length bytes of src (ciphertext and tag); fails when the tag does not match. */
    public static byte[] open(byte[] key, byte[] nonce, byte[] aad, byte[] src, int offset, int length)
            throws GeneralSecurityException {
        return init(Cipher.DECRYPT_MODE, key, nonce, aad).doFinal(src, offset, length);
    }

    private static Cipher init(int mode, byte[] key, byte[] nonce, byte[] aad) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        System.arraycopy(nonce, 16, iv, 4, 8);
        Cipher cipher = Cipher.getInstance("ChaCha20-Poly1305");
        cipher.init(mode, new SecretKeySpec(hChaCha20(key, nonce), "ChaCha20"), new IvParameterSpec(iv));
        cipher.updateAAD(aad);
        return cipher;
    }

    /** HChaCha20 of the 32-byte key and the first 16 nonce bytes. */
    public static byte[] hChaCha20(byte[] key, byte[] nonce) {
        int[] x = new int[16];
        x[0] = 0x61707865;
        x[1] = 0x3320646e;
        x[2] = 0x79622d32;
        x[3] = 0x6b206574;
        for (int i = 0; i < 8; i++) {
            x[4 + i] = le(key, 4 * i);
        }
        for (int i = 0; i < 4; i++) {
            x[12 + i] = le(nonce, 4 * i);
        }
        for (int round = 0; round < 10; round++) {
            quarter(x, 0, 4, 8, 12);
            quarter(x, 1, 5, 9, 13);
            quarter(x, 2, 6, 10, 14);
            quarter(x, 3, 7, 11, 15);
            quarter(x, 0, 5, 10, 15);
            quarter(x, 1, 6, 11, 12);
            quarter(x, 2, 7, 8, 13);
            quarter(x, 3, 4, 9, 14);
        }
        byte[] out = new byte[32];
        for (int i = 0; i < 4; i++) {
            putLe(x[i], out, 4 * i);
            putLe(x[12 + i], out, 16 + 4 * i);
        }
        return out;
    }

    private static void quarter(int[] x, int a, int b, int c, int d) {
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
    }

    private static int le(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    private static void putLe(int v, byte[] b, int off) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }
}
