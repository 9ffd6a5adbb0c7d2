/*
 * Writes the header of a password-protected AES-CBC file, then encrypts content with HMAC-SHA256
 * over the ciphertext. buildHeader derives a header key from a salted IV and the password, makes a
 * random content IV and key, writes them encrypted and authenticated, then leaves cipher and mac
 * set for the content, so it must run before cipherUpdate. The digest, SecureRandom, cipher and
 * MAC are single final instances used by every method.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Mid {
    public static final Charset CHARSET = Charsets.DEFAULT;
    public final Cipher cipher;
    public IvParameterSpec headerIv;
    public SecretKeySpec headerKey;
    public IvParameterSpec contentIv;
    public SecretKeySpec contentKey;
    public final SecureRandom random;
    public final MessageDigest digest;
    public final Mac mac;
    public final byte[] passwordBytes;
    public long counter;
    public boolean initialized = true;
    public long offset;

    public static void readFully(InputStream in, byte[] buf) throws IOException {
        int offset = 0;
        int read = in.read(buf, offset, buf.length);
        if (read != buf.length) {
            // A short first read hands the rest to CountingInputStream.readFully; anything still
            // short ends in an end-of-file error.
            int pos = CountingInputStream.readFully(in, buf, read, offset, buf.length);
            if (pos != buf.length) {
                ErrorThrower.raise("Unexpected end of file");
            }
        }

    }

    public Mid(java.lang.String password) {
        try {
            // Two bytes per char, low byte first, e.g. "ab" gives 61 00 62 00.
            this.passwordBytes = password.getBytes("UTF-16LE");
            this.random = new SecureRandom();
            this.digest = MessageDigest.getInstance("SHA-256");
            // With no padding every input must be whole 16-byte blocks; the header's content IV
            // plus key is 48 bytes, three blocks.
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
            this.mac = Mac.getInstance("HmacSHA256");
        } catch (GeneralSecurityException e) {
            ErrorThrower.raise("Not supported!!!");
            throw null;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Hashes key, then minLen times overwrites key with random bytes and hashes them in, and
     * finally fills key from the front of the 32-byte digest; longer keys are refused because the
     * digest could not fill them.
     */
    public final void stretchKey(int minLen, byte[] key) {
        if (key.length > 32) {
            LongReducer.fail("Bigger than 32");
            return;
        }

        MessageDigest sha256 = this.digest;
        sha256.reset();
        sha256.update(key);

        for (int i = 0; i < minLen; ++i) {
            this.random.nextBytes(key);
            sha256.update(key);
        }

        java.lang.System.arraycopy(sha256.digest(), 0, key, 0, key.length);
    }

    public final byte[] deriveKey(byte[] key, byte[] input) {
        byte[] temp = new byte[32];
        // The key fills the front of a zeroed 32-byte buffer, so a 16-byte IV leaves 16 zeros, and
        // a key over 32 bytes makes arraycopy throw.
        java.lang.System.arraycopy(key, 0, temp, 0, key.length);
        // Each of 8192 rounds hashes the previous result followed by the input, and the last
        // 32-byte digest is returned.
        for (int round = 0; round < 8192; round++) {
            MessageDigest md = this.digest;
            md.reset();
            md.update(temp);
            md.update(input);
            temp = md.digest();
        }
        return temp;
    }

    public static byte[] buildCreatedByEntry(java.lang.String value) {
        Charset charset = Mid.CHARSET;

        byte[] key = StringUtils.getBytes("CREATED-BY", charset);
        byte[] val = StringUtils.getBytes(value, charset);

        // Two-byte big-endian length, the CREATED-BY bytes, a zero byte, then the value; with a
        // 10-byte key and 5-byte value the length is 16 and the entry 18 bytes. Only the low 16
        // bits of the length are stored.
        int contentLen = key.length + 1 + val.length;
        byte[] entry = new byte[contentLen + 2];

        int hi = contentLen >> 8;
        int lo = contentLen;

        entry[0] = (byte) (hi & 0xFF);
        entry[1] = (byte) (lo & 0xFF);
        java.lang.System.arraycopy(key, 0, entry, 2, key.length);
        entry[2 + key.length] = 0;
        java.lang.System.arraycopy(val, 0, entry, 2 + key.length + 1, val.length);

        return entry;
    }

    public final byte[] cipherUpdate(int size, byte[] buf) {
        byte[] buffer = null;

        try {
            // Output holds only whole blocks and leftover bytes stay buffered in the cipher, e.g.
            // size 20 returns 16 bytes and keeps 4, and size 10 returns an empty array.
            buffer = new byte[this.cipher.getOutputSize(size)];
            int bytesUpdated = this.cipher.update(buf, 0, size, buffer);
            if (bytesUpdated > 0) {
                this.mac.update(buffer, 0, bytesUpdated);
                if (bytesUpdated < buffer.length) {
                    buffer = PathUtils.copyOfPrefix(bytesUpdated, buffer);
                }

                return buffer;
            } else {
                return new byte[0];
            }
        } catch (Exception ex) {
            AppLogger.errorDefaultThrowable(ex);
            // Failures are logged and give null, not an exception.
            return null;
        }
    }

    public final byte[] buildHeader(byte itemSize) {
        byte[] output = null;

        try {
            SecureRandom rnd = this.random;
            Mac mac = this.mac;
            Cipher cipher = this.cipher;
            ByteStream baos = new ByteStream();

            byte[] salt = new byte[16];
            long now = java.lang.System.currentTimeMillis();
            byte[] timeBytes = new byte[8];
            rnd.nextBytes(timeBytes);

            int i;
            for (i = 0; i < 8; i++) {
                // Salt bytes 0 to 7 are the clock time, lowest byte first, and bytes 8 to 15 are
                // random.
                salt[i] = (byte)(now >> i * 8);
            }

            java.lang.System.arraycopy(timeBytes, 0, salt, 8, 8);

            // The stretched salt becomes the header IV, and the header key comes from 8192 hash
            // rounds over that IV and the password.
            stretchKey(256, salt);
            this.headerIv = new IvParameterSpec(salt);
            byte[] encKey = this.deriveKey(this.headerIv.getIV(), this.passwordBytes);
            this.headerKey = new SecretKeySpec(encKey, "AES");

            byte[] iv = new byte[16];
            rnd.nextBytes(iv);
            stretchKey(256, iv);
            this.contentIv = new IvParameterSpec(iv);

            byte[] key = new byte[32];
            rnd.nextBytes(key);
            stretchKey(32, key);
            this.contentKey = new SecretKeySpec(key, "AES");

            baos.write(StringUtils.getBytes("AES", CHARSET));
            // itemSize and a zero byte follow the AES marker; only itemSize 2 adds the CREATED-BY
            // block below.
            baos.write(new byte[]{itemSize, 0});
            if (itemSize == 2) {
                byte[] createdBy = buildCreatedByEntry("FenbeMex v" + PackageUtils.getOwnVersionName());
                baos.write(createdBy);
                baos.write(new byte[]{0, 0});
            }

            baos.write(this.headerIv.getIV());

            i = this.headerIv.getIV().length;
            output = new byte[i + 32];

            // Mode 1 is ENCRYPT_MODE; the 16-byte content IV then the 32-byte content key are
            // encrypted back to back into output's 48 bytes.
            this.cipher.init(1, this.headerKey, this.headerIv);
            this.cipher.update(this.contentIv.getIV(), 0, this.contentIv.getIV().length, output);
            this.cipher.doFinal(this.contentKey.getEncoded(), 0, this.contentKey.getEncoded().length, output, this.contentIv.getIV().length);
            baos.write(output);

            byte[] macKey = this.headerKey.getEncoded();
            // The header key also keys the HMAC, whose 32-byte tag over the encrypted 48 bytes
            // follows them.
            mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
            baos.write(mac.doFinal(output));

            // Re-initializing here with the content key and IV is what prepares cipherUpdate for
            // the file body.
            this.cipher.init(1, this.contentKey, this.contentIv);
            byte[] contentMacKey = this.contentKey.getEncoded();
            mac.init(new SecretKeySpec(contentMacKey, "HmacSHA256"));

            return baos.toByteArray();
        } catch (Exception e) {
            IOException ioe;
            // InvalidKeyException becomes "Not supported!!!", other failures carry their own text;
            // both leave as undeclared IOExceptions through sneakyThrow.
            if (e instanceof InvalidKeyException) {
                ioe = new IOException("Not supported!!!");
            } else {
                ioe = new IOException(e.toString());
            }
            throw sneakyThrow(ioe);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers write throw sneakyThrow(e) so the compiler treats the branch as ending; the
        // method itself never returns.
        throw (T) thrown;
    }
}
