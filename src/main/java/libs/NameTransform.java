/*
 * Encrypts file names for an encrypted directory tree and reads the per-directory IV that feeds
 * that encryption. The constructor copies flags from the config and fixes at most one name key:
 * none for plaintext names, a 32-byte EME key, or a 64-byte SIV key, obtained from
 * config.deriveIfHkdf when config.hkdf is set and otherwise a copy of the master key. encryptName
 * takes an IV, such as the one readDirIv returns, pads and encrypts with EME (built from emeCrypt
 * and gfDouble over AES) or with SIV, then Base64 encodes the result. Names longer than 255
 * characters are swapped for a hashed name, and their full form is written to a side file.
 */
package libs;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/** gocryptfs name encryption. */
public final class NameTransform {

    public final boolean plaintextNames;
    public final boolean dirIv;
    public final boolean raw64;
    public final boolean longNames;
    public final boolean forceDecode;
    public final boolean useEme;
    public final byte[] emeKey;
    public final byte[] sivKey;

    public NameTransform(final GocryptfsConfig config, byte[] masterKey) {
        plaintextNames = config.plaintextNames;
        dirIv          = config.dirIv;
        longNames      = config.longNames;
        raw64          = config.raw64;
        forceDecode    = config.forceDecode;
        useEme         = config.emeNames;
        if (plaintextNames) {
            emeKey = null;
            sivKey = null;
        } else if (useEme) {
            emeKey = config.hkdf ? config.deriveIfHkdf("EME filename encryption", masterKey, 32) : masterKey.clone();
            sivKey = null;
        } else {
            emeKey = null;
            sivKey = config.hkdf ? config.deriveIfHkdf("AES-SIV-512 file name encryption", masterKey, 64) : masterKey.clone();
        }
    }

    public final java.lang.String encryptName(final ConfigFileSource parent, java.lang.String plaintextName,
                                               byte[] iv, java.lang.String plaintextDirPath)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                   IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {

        if (plaintextNames) {
            return plaintextName;
        }

        final byte[] plainBytes = plaintextName.getBytes(Charsets2.NAME_ENCODING);
        byte[] ciphertext;

        // A missing or empty IV becomes 16 zero bytes, the same value readDirIv returns when no IV
        // file is used.
        if (iv == null || iv.length == 0) {
            iv = new byte[16];
        }

        if (useEme) {

            // Padding adds 1 to 16 bytes, each equal to the count: a 5-byte name gets 11 bytes of
            // value 11, and a 16-byte name gets a full extra block of 16s, so emeCrypt always
            // receives a non-empty multiple of 16.
            int padded = 16 - (plainBytes.length % 16);
            final byte[] buf = Arrays.copyOf(plainBytes, plainBytes.length + padded);
            for (int i = plainBytes.length; i < buf.length; i++) {
                buf[i] = (byte) padded;
            }
            ciphertext = emeCrypt(buf, iv, emeKey, true);
        } else {
            ciphertext = ImageCrypto.sivEncrypt(plainBytes, new byte[][]{iv}, sivKey);
        }

        // The URL-safe alphabet uses '-' and '_' in place of '+' and '/', so the result never
        // contains a path separator; raw64 also drops '=' padding.
        java.lang.String b64Name = Base64.encodeToString(ciphertext,
                Base64.URL_SAFE | Base64.NO_WRAP | (raw64 ? Base64.NO_PADDING : 0));

        // SHA-256 of the Base64 name is 32 bytes, which encode to 43 characters (44 with padding),
        // so the returned name is 62 or 63 characters long.
        if (longNames && b64Name.length() > 255) {

            byte[] hashed = MessageDigest.getInstance("SHA-256").digest(b64Name.getBytes(Charsets2.NAME_ENCODING));
            java.lang.String hashedName = "gocryptfs.longname." + Base64.encodeToString(hashed,
                    Base64.URL_SAFE | Base64.NO_WRAP | (raw64 ? Base64.NO_PADDING : 0));
            java.lang.String fileName = hashedName + ".name";
            // The full Base64 name is stored in a side file named after the hash plus .name, under
            // rootPath and plaintextDirPath; the returned name leaves out .name.
            java.lang.String encPath = StringUtils2.joinPath(parent.rootPath, plaintextDirPath + "/" + fileName);
            parent.writeFile(new ByteArrayInputStream(b64Name.getBytes(Charsets2.TEXT_ENCODING)), encPath);
            return hashedName;
        }

        return b64Name;
    }

    /**
     * Returns 16 zero bytes when directory IVs are off or when the IV file cannot be opened.
     */
    public final byte[] readDirIv(final ConfigFileSource parent, java.lang.String plaintextRelPath) throws IOException {

        if (!dirIv) {
            return new byte[16];
        }
        final java.lang.String src = StringUtils2.joinPath(parent.rootPath, plaintextRelPath + "/gocryptfs.diriv");
        final InputStream is = parent.openStream(src);
        if (is == null) {
            return new byte[16];
        }
        try {
            final byte[] iv = new byte[16];

            int total = 0;
            // A read may return fewer bytes than asked for, so this loops until it has 16 bytes or
            // reaches end of stream; any bytes past 16 are ignored.
            while (total < 16) {
                final int n = is.read(iv, total, 16 - total);
                if (n == -1) {
                    break;
                }
                total += n;
            }

            // An empty file yields the zero IV, while a file of 1 to 15 bytes is an error.
            if (total > 0 && total < 16) {
                throw new IOException("Incomplete DirIV read");
            }
            return iv;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /** Multiplies a 16-byte block by 2 in GF(2^128), writing the result to s. */
    public static void gfDouble(final byte[] s, final byte[] t) {
        byte[] temp = new byte[16];
        // Byte 15 holds the most significant bit, and its carry-out triggers the reduction below.
        boolean highBitSet = (t[15] & 0x80) != 0;
        for (int i = 15; i > 0; i--) {
            // Each byte shifts left and takes in the top bit of the next lower byte.
            temp[i] = (byte) (((t[i] & 0xFF) << 1) | (((t[i - 1] & 0x80) != 0) ? 1 : 0));
        }
        temp[0] = (byte) ((t[0] & 0xFF) << 1);
        if (highBitSet) {
            // 0x87 reduces the result by x^128 + x^7 + x^2 + x + 1.
            temp[0] ^= (byte) 0x87;
        }
        // Building the result in temp first lets s and t be the same array, as they are in every
        // call in this file.
        java.lang.System.arraycopy(temp, 0, s, 0, 16);
    }

    /** EME wide-block mode over AES; data must be a non-empty multiple of 16 bytes. */
    public static byte[] emeCrypt(final byte[] data, final byte[] tweak, final byte[] key, boolean encrypt)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                   IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {

        final int m = data.length / 16;
        // Rejects empty input and lengths that are not a multiple of 16, such as 20 bytes.
        if (data.length == 0 || data.length % 16 != 0) {
            ErrorThrower.throwIllegalArgument();
            return null;
        }

        final Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");

        final byte[][] tabL = new byte[m][16];
        byte[] lTemp = new byte[16];
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // L is the encryption of a zero block under the key, and it is computed by encryption even
        // when decrypting.
        aes.doFinal(new byte[16], 0, 16, lTemp);
        for (int i = 0; i < m; i++) {
            // Doubling before storing makes tabL[0] equal 2L and tabL[i] equal 2^(i+1)L.
            gfDouble(lTemp, lTemp);
            java.lang.System.arraycopy(lTemp, 0, tabL[i], 0, 16);
        }

        // From here on, every AES call runs in the requested direction.
        aes.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] res = new byte[data.length];
        byte[] blockBuf = new byte[16];
        for (int i = 0; i < m; i++) {
            int offset = i * 16;
            for (int j = 0; j < 16; j++) {
                // First pass: each block is masked with its tabL entry, and the AES output goes
                // into res.
                blockBuf[j] = (byte) (data[offset + j] ^ tabL[i][j]);
            }
            aes.doFinal(blockBuf, 0, 16, res, offset);
        }

        byte[] pp = new byte[16];
        for (int i = 0; i < 16; i++) {
            // pp becomes the XOR of the tweak with every first-pass block.
            pp[i] = (byte) (res[i] ^ tweak[i]);
        }
        for (int i = 1; i < m; i++) {
            int offset = i * 16;
            for (int j = 0; j < 16; j++) {
                pp[j] ^= res[offset + j];
            }
        }

        byte[] mp = new byte[16];
        aes.doFinal(pp, 0, 16, mp, 0);

        byte[] mc = new byte[16];
        for (int i = 0; i < 16; i++) {
            // mp is AES applied to pp, and mc, which is pp XOR mp, is the mask spread over the
            // later blocks.
            mc[i] = (byte) (pp[i] ^ mp[i]);
        }

        for (int i = 1; i < m; i++) {
            // Doubling before use gives block i the value 2^i times the starting mc.
            gfDouble(mc, mc);
            int offset = i * 16;
            for (int j = 0; j < 16; j++) {
                res[offset + j] ^= mc[j];
            }
        }

        byte[] cc = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Block 0 becomes mp XOR tweak XOR every updated later block, and the copy below
            // replaces its first-pass value.
            cc[i] = (byte) (mp[i] ^ tweak[i]);
        }
        for (int i = 1; i < m; i++) {
            int offset = i * 16;
            for (int j = 0; j < 16; j++) {
                cc[j] ^= res[offset + j];
            }
        }

        java.lang.System.arraycopy(cc, 0, res, 0, 16);

        byte[] temp16 = new byte[16];
        // The last pass mirrors the first: run AES on each block, then XOR it with the same tabL
        // entry.
        for (int i = 0; i < m; i++) {
            int offset = i * 16;
            aes.doFinal(res, offset, 16, temp16, 0);
            byte[] tabLi = tabL[i];
            for (int j = 0; j < 16; j++) {
                res[offset + j] = (byte) (temp16[j] ^ tabLi[j]);
            }
        }

        return res;
    }

}
