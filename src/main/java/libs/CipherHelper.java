package libs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * EncFS' stream coding of short data such as the encoded volume key: the bytes are shuffled,
 * encrypted with AES-CFB, reversed in 64-byte runs, shuffled and encrypted again. Each pass has its
 * own IV: the HMAC (mac, keyed with the volume key) of the base IV and the seed, where the seed is
 * the 4-byte checksum stored with the data, plus one for the second pass.
 */
public final class CipherHelper {
    private CipherHelper() {
    }

    public static Cipher getCipher() {
        try {
            return Cipher.getInstance("AES/CFB/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchPaddingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first length bytes of data, stream-encoded. */
    public static byte[] encryptKey(Cipher cipher, Mac mac, SecretKeySpec key, byte[] iv, byte[] checksum, byte[] data, int length)
            throws InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] buf = java.util.Arrays.copyOf(data, length);
        stream(cipher, mac, key, iv, seedOf(checksum), buf, true);
        return buf;
    }

    /** The reverse of encryptKey. */
    public static byte[] decrypt(Cipher cipher, Mac mac, SecretKeySpec key, byte[] iv, byte[] checksum, byte[] data, int length)
            throws InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] buf = java.util.Arrays.copyOf(data, length);
        stream(cipher, mac, key, iv, seedOf(checksum), buf, false);
        return buf;
    }

    /** EncFS' two-pass stream coding of buf in place, seeded with seed and seed + 1. */
    private static void stream(Cipher cipher, Mac mac, SecretKeySpec key, byte[] iv, long seed, byte[] buf, boolean encrypt)
            throws InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        if (encrypt) {
            shuffle(buf);
            crypt(cipher, Cipher.ENCRYPT_MODE, mac, key, iv, seed, buf);
            flip(buf);
            shuffle(buf);
            crypt(cipher, Cipher.ENCRYPT_MODE, mac, key, iv, seed + 1, buf);
        } else {
            crypt(cipher, Cipher.DECRYPT_MODE, mac, key, iv, seed + 1, buf);
            unshuffle(buf);
            flip(buf);
            crypt(cipher, Cipher.DECRYPT_MODE, mac, key, iv, seed, buf);
            unshuffle(buf);
        }
    }

    // ---- the coding of an open EncFS volume (key, IV data and MAC of an EncFsConfig)

    /**
     * EncFS' 64-bit MAC: HMAC-SHA1 of data, then of the chained IV (little-endian) when chain is
     * given, folded into 8 bytes (all but the last digest byte); chain[0] takes the result.
     */
    public static long mac64(Mac mac, byte[] data, int off, int len, long[] chain) {
        mac.reset();
        mac.update(data, off, len);
        if (chain != null) {
            byte[] h = new byte[8];
            long tmp = chain[0];
            for (int i = 0; i < 8; i++) {
                h[i] = (byte) tmp;
                tmp >>>= 8;
            }
            mac.update(h);
        }
        byte[] md = mac.doFinal();
        byte[] h = new byte[8];
        for (int i = 0; i < md.length - 1; i++) {
            h[i % 8] ^= md[i];
        }
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (h[i] & 0xFF);
        }
        if (chain != null) {
            chain[0] = value;
        }
        return value;
    }

    public static long mac32(Mac mac, byte[] data, int off, int len, long[] chain) {
        long mac64 = mac64(mac, data, off, len, chain);
        return ((mac64 >>> 32) ^ mac64) & 0xFFFFFFFFL;
    }

    public static int mac16(Mac mac, byte[] data, int off, int len, long[] chain) {
        long mac32 = mac32(mac, data, off, len, chain);
        return (int) (((mac32 >>> 16) ^ mac32) & 0xFFFF);
    }

    /** The 64-bit MAC of len bytes of data, big-endian. */
    public static byte[] mac64Bytes(Mac mac, byte[] data, int off, int len) {
        long value = mac64(mac, data, off, len, null);
        byte[] out = new byte[8];
        for (int i = 7; i >= 0; i--) {
            out[i] = (byte) value;
            value >>>= 8;
        }
        return out;
    }

    /** The 32-bit MAC of data, big-endian: the check value stored before an encoded key. */
    public static byte[] checksum32(Mac mac, byte[] data) {
        long value = mac32(mac, data, 0, data.length, null);
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** AES-CBC over whole 16-byte blocks of buf, in place, with the IV for seed. */
    public static void blockCode(EncFsConfig volume, boolean encrypt, byte[] buf, int off, int len, long seed)
            throws java.security.GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        byte[] ivec = ivec(volume, seed);
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, volume.key, new IvParameterSpec(ivec));
        byte[] out = cipher.doFinal(buf, off, len);
        System.arraycopy(out, 0, buf, off, len);
    }

    /** The two-pass stream coding of len bytes of buf, in place, for seed. */
    public static void streamCode(EncFsConfig volume, boolean encrypt, byte[] buf, int off, int len, long seed)
            throws java.security.GeneralSecurityException {
        byte[] part = java.util.Arrays.copyOfRange(buf, off, off + len);
        stream(getCipher(), volume.mac, volume.key, volume.iv, seed, part, encrypt);
        System.arraycopy(part, 0, buf, off, len);
    }

    /** The 16-byte IV of the open volume for seed. */
    public static byte[] ivec(EncFsConfig volume, long seed) {
        return java.util.Arrays.copyOf(ivFor(volume.mac, volume.iv, seed), 16);
    }

    private static byte[] ivFor(Mac mac, byte[] iv, long seed) {
        byte[] seedBytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            seedBytes[i] = (byte) seed;
            seed >>>= 8;
        }
        mac.reset();
        mac.update(iv);
        mac.update(seedBytes);
        return mac.doFinal();
    }

    /** The first 4 checksum bytes, big-endian. */
    private static long seedOf(byte[] checksum) {
        long seed = 0;
        for (int i = 0; i < 4; i++) {
            seed = (seed << 8) | (checksum[i] & 0xFF);
        }
        return seed;
    }

    private static void crypt(Cipher cipher, int mode, Mac mac, SecretKeySpec key, byte[] iv, long seed, byte[] buf)
            throws InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] ivec = java.util.Arrays.copyOf(ivFor(mac, iv, seed), 16);
        try {
            cipher.init(mode, key, new IvParameterSpec(ivec));
        } catch (InvalidKeyException e) {
            throw new InvalidAlgorithmParameterException(e);
        }
        byte[] out = cipher.doFinal(buf);
        System.arraycopy(out, 0, buf, 0, buf.length);
    }

    private static void shuffle(byte[] buf) {
        for (int i = 0; i < buf.length - 1; i++) {
            buf[i + 1] ^= buf[i];
        }
    }

    private static void unshuffle(byte[] buf) {
        for (int i = buf.length - 1; i > 0; i--) {
            buf[i] ^= buf[i - 1];
        }
    }

    /** Reverses the bytes of each 64-byte run; the last run may be shorter. */
    private static void flip(byte[] buf) {
        for (int start = 0; start < buf.length; start += 64) {
            int end = Math.min(start + 64, buf.length) - 1;
            for (int i = start, j = end; i < j; i++, j--) {
                byte t = buf[i];
                buf[i] = buf[j];
                buf[j] = t;
            }
        }
    }
}
