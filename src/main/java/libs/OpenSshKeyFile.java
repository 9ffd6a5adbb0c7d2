package libs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.util.OpenSSHPrivateKeyUtil;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;

/**
 * A private key file by kind: 0 OpenSSH (the openssh-key-v1 format, or PEM RSA/DSA/EC keys, which
 * may be encrypted the OpenSSL way with a DEK-Info header), 1 PKCS#8 (plain or encrypted); 2 PuTTY,
 * 3 SSH1, 4 SSHTools and 5 SSH.com (SSH2) key files are recognized only. Keys are read with the platform's key factories; the parsing of
 * the OpenSSH and PEM key blobs is Bouncy Castle's.
 */
public final class OpenSshKeyFile implements PrivateKeyFile {
    private static final String[] KEY_ALGORITHMS = {"RSA", "EC", "DSA", "Ed25519"};

    public final byte kind;
    public final byte[] data;

    public OpenSshKeyFile(byte kind, byte[] data) {
        this.kind = kind;
        this.data = data;
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public static boolean isPkcs8Format(byte[] data) {
        String text = text(data);
        return text.contains("-----BEGIN PRIVATE KEY-----") || text.contains("-----BEGIN ENCRYPTED PRIVATE KEY-----");
    }

    public static boolean isOpenSshFormat(byte[] data) {
        String text = text(data);
        return text.contains("-----BEGIN OPENSSH PRIVATE KEY-----") || text.contains("-----BEGIN RSA PRIVATE KEY-----")
                || text.contains("-----BEGIN DSA PRIVATE KEY-----") || text.contains("-----BEGIN EC PRIVATE KEY-----");
    }

    /** PuTTY's .ppk files. */
    public static boolean isSsh1Format(byte[] data) {
        return text(data).startsWith("PuTTY-User-Key-File-");
    }

    @Override
    public PrivateKey decrypt(String passphrase) throws IOException {
        String text = text(data);
        try {
            switch (kind) {
                case 0: {
                    byte[] body = pemBody(text);
                    int dekInfo = text.indexOf("DEK-Info:");
                    if (dekInfo >= 0) {
                        body = decryptLegacy(text.substring(dekInfo + 9, text.indexOf('\n', dekInfo)).trim(), body, passphrase);
                    }
                    byte[] pkcs8 = PrivateKeyInfoFactory.createPrivateKeyInfo(OpenSSHPrivateKeyUtil.parsePrivateKeyBlob(body)).getEncoded();
                    return toPrivateKey(pkcs8);
                }
                case 1: {
                    byte[] body = pemBody(text);
                    if (text.contains("-----BEGIN ENCRYPTED PRIVATE KEY-----")) {
                        EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(body);
                        SecretKeyFactory factory = SecretKeyFactory.getInstance(info.getAlgName());
                        PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray());
                        return toPrivateKey(info.getKeySpec(factory.generateSecret(spec)).getEncoded());
                    }
                    return toPrivateKey(body);
                }
                default:
                    String[] names = {"PuTTY", "SSH1", "SSHTools", "SSH.com"};
                    throw new IOException(names[kind - 2] + " key files are not supported: convert the key to OpenSSH format");
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IOException("can't read the private key: " + e.getMessage(), e);
        }
    }

    /** The base64 between the BEGIN and END lines, header lines ("Name: value") left out. */
    private static byte[] pemBody(String text) throws IOException {
        int begin = text.indexOf("-----BEGIN ");
        int end = text.indexOf("-----END ", begin + 1);
        if (begin < 0 || end < 0) {
            throw new IOException("no PEM block");
        }
        StringBuilder base64 = new StringBuilder();
        for (String line : text.substring(text.indexOf('\n', begin) + 1, end).split("\n")) {
            line = line.trim();
            if (!line.contains(":")) {
                base64.append(line);
            }
        }
        return Base64.getDecoder().decode(base64.toString());
    }

    /**
     * OpenSSL's PEM encryption: the key is MD5 over passphrase and the first 8 IV bytes, chained
     * until long enough (EVP_BytesToKey, one round), and the body is CBC-encrypted.
     */
    private static byte[] decryptLegacy(String dekInfo, byte[] body, String passphrase) throws GeneralSecurityException, IOException {
        String[] parts = dekInfo.split(",");
        String algorithm = parts[0].trim().toUpperCase(java.util.Locale.ROOT);
        byte[] iv = new byte[parts[1].trim().length() / 2];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) Integer.parseInt(parts[1].trim().substring(2 * i, 2 * i + 2), 16);
        }
        int keyLength;
        String transformation;
        String keyAlgorithm;
        if (algorithm.startsWith("AES-")) {
            keyLength = Integer.parseInt(algorithm.substring(4, 7)) / 8;
            transformation = "AES/CBC/PKCS5Padding";
            keyAlgorithm = "AES";
        } else if (algorithm.equals("DES-EDE3-CBC")) {
            keyLength = 24;
            transformation = "DESede/CBC/PKCS5Padding";
            keyAlgorithm = "DESede";
        } else {
            throw new IOException("unsupported PEM encryption " + algorithm);
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] pass = passphrase.getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[keyLength];
        byte[] block = new byte[0];
        for (int filled = 0; filled < keyLength; ) {
            md5.update(block);
            md5.update(pass);
            md5.update(iv, 0, 8);
            block = md5.digest();
            int n = Math.min(block.length, keyLength - filled);
            System.arraycopy(block, 0, key, filled, n);
            filled += n;
        }
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
        return cipher.doFinal(body);
    }

    /** The first key factory that accepts the PKCS#8 encoding. */
    private static PrivateKey toPrivateKey(byte[] pkcs8) throws GeneralSecurityException {
        GeneralSecurityException last = null;
        for (String algorithm : KEY_ALGORITHMS) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            } catch (GeneralSecurityException e) {
                last = e;
            }
        }
        throw last;
    }
}
