package libs;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The OpenPGP password decryption operators. OperatorBuilder() makes the digests (through an
 * OperatorAdapter of kind 23), OperatorBuilder(digests) the ciphers, and
 * OperatorBuilder(cipherBuilder, passphrase, digests) is the decryptor for one passphrase: it turns
 * the passphrase into a key (string-to-key, RFC 4880 3.7), opens an encrypted session key, and
 * makes the CFB cipher of the data.
 */
public final class OperatorBuilder {
    public ProviderHelper helper;
    public final OperatorAdapter digests;
    public final OperatorBuilder builder;
    public final char[] passphrase;

    public OperatorBuilder() {
        this(null, null, null);
    }

    public OperatorBuilder(OperatorAdapter digests) {
        this(null, null, digests);
    }

    public OperatorBuilder(OperatorBuilder builder, char[] passphrase, OperatorAdapter digests) {
        this.builder = builder;
        this.passphrase = passphrase;
        this.digests = digests;
        this.helper = builder != null ? builder.helper : null;
    }

    /** Key length in bytes of a symmetric algorithm (RFC 4880 9.2). */
    public static int keySize(int algorithm) throws GeneralSecurityException {
        switch (algorithm) {
            case 1: case 3: case 4: case 7: case 11: return 16;
            case 2: case 8: case 12: return 24;
            case 9: case 10: case 13: return 32;
            default: throw new GeneralSecurityException("unknown symmetric algorithm: " + algorithm);
        }
    }

    /** JCA name of a symmetric algorithm. */
    public static String cipherName(int algorithm) throws GeneralSecurityException {
        switch (algorithm) {
            case 1: return "IDEA";
            case 2: return "DESede";
            case 3: return "CAST5";
            case 4: return "Blowfish";
            case 7: case 8: case 9: return "AES";
            case 10: return "Twofish";
            case 11: case 12: case 13: return "Camellia";
            default: throw new GeneralSecurityException("unknown symmetric algorithm: " + algorithm);
        }
    }

    /**
     * The key of the passphrase for algorithm. spec is the S2K specifier: type (0 simple, 1 salted,
     * 3 iterated and salted), hash algorithm, 8 salt bytes for 1 and 3, coded count for 3. Longer
     * keys than one hash run the hash again with 1, 2, ... zero bytes first.
     */
    public byte[] deriveKey(int algorithm, byte[] spec) throws Exception {
        int type = spec[0] & 0xff;
        byte[] salt = new byte[type == 0 ? 0 : 8];
        System.arraycopy(spec, 2, salt, 0, salt.length);
        byte[] password = new String(this.passphrase).getBytes("UTF-8");
        long count = salt.length + password.length;
        if (type == 3) {
            int coded = spec[10] & 0xff;
            count = Math.max(count, (16L + (coded & 15)) << ((coded >> 4) + 6));
        }
        byte[] key = new byte[keySize(algorithm)];
        ByteArrayOutputStream input = new ByteArrayOutputStream();
        input.write(salt, 0, salt.length);
        input.write(password, 0, password.length);
        byte[] unit = input.toByteArray();
        int filled = 0;
        for (int round = 0; filled < key.length; round++) {
            MessageDigest digest = this.digests.get(spec[1] & 0xff);
            for (int i = 0; i < round; i++) {
                digest.update((byte) 0);
            }
            long left = count;
            while (left > 0) {
                int n = (int) Math.min(left, unit.length);
                digest.update(unit, 0, n);
                left -= n;
            }
            byte[] hash = digest.digest();
            int n = Math.min(hash.length, key.length - filled);
            System.arraycopy(hash, 0, key, filled, n);
            filled += n;
        }
        return key;
    }

    /**
     * The session info: algorithm byte then session key. Without encrypted session data it is
     * algorithm and the passphrase key itself; else the data decrypts in CFB with a zero IV.
     */
    public byte[] decryptSessionInfo(byte[] key, int algorithm, byte[] sessionData) throws Exception {
        if (sessionData == null || sessionData.length == 0) {
            byte[] info = new byte[key.length + 1];
            info[0] = (byte) algorithm;
            System.arraycopy(key, 0, info, 1, key.length);
            return info;
        }
        return ((Cipher) createCipher(algorithm, true, key).value).doFinal(sessionData);
    }

    /**
     * The decrypting cipher of the data, in value, with a zero IV: plain CFB for integrity-protected
     * data, OpenPGP CFB (the resync after the random prefix) for the older packets without it.
     */
    public TypedValue2 createCipher(int algorithm, boolean withIntegrity, byte[] key) throws Exception {
        String name = cipherName(algorithm);
        Cipher cipher = this.helper.createCipher(name + (withIntegrity ? "/CFB/NoPadding" : "/OpenPGPCFB/NoPadding"));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, name), new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return new TypedValue2(cipher, (byte) 0);
    }
}
