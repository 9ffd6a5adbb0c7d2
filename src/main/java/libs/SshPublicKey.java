package libs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An SSH public key in its wire form (RFC 4253 6.6): the blob that starts with the key type
 * string. The fingerprint is OpenSSH's: "SHA256:" and the unpadded Base64 of the blob's SHA-256.
 */
public final class SshPublicKey implements Entry {
    public final String algorithm;
    public final byte[] blob;

    public SshPublicKey(byte[] blob) {
        this.blob = blob;
        int length = blob.length < 4 ? -1 : (blob[0] & 0xff) << 24 | (blob[1] & 0xff) << 16 | (blob[2] & 0xff) << 8 | blob[3] & 0xff;
        if (length < 1 || length > blob.length - 4) {
            throw new IllegalArgumentException("not an SSH public key");
        }
        this.algorithm = new String(blob, 4, length, java.nio.charset.StandardCharsets.US_ASCII);
    }

    @Override
    public byte[] getEncoded() {
        return this.blob;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public String getFingerprint() {
        try {
            String base64 = ThreadUtils.encode(android.util.Base64.NO_WRAP, MessageDigest.getInstance("SHA-256").digest(this.blob));
            return "SHA256:" + base64.replace("=", "");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
