package libs;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;

/**
 * An SSH signature check over a JCA Signature of the given algorithm (e.g. "SHA1withRSA").
 * signatureFormat is the SSH name the signature blob carries (e.g. "ssh-rsa").
 */
public abstract class SignatureHandler {
    public final String algorithm;
    public final String signatureFormat;
    public final Signature signature;

    public SignatureHandler(String algorithm, String signatureFormat) {
        this.algorithm = algorithm;
        this.signatureFormat = signatureFormat;
        try {
            this.signature = Signature.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public abstract void initVerifier(PublicKey publicKey);

    public abstract byte[] prepareData(byte[] data);

    public abstract boolean verifySignature(byte[] signature);

    /**
     * The raw signature: an SSH blob (string format name, string signature) whose name is format
     * gives its inner bytes; anything else is taken as raw already.
     */
    public static byte[] convertSignature(String format, byte[] blob) {
        if (blob.length < 8) {
            return blob;
        }
        int nameLength = readInt(blob, 0);
        if (nameLength <= 0 || 4 + nameLength + 4 > blob.length) {
            return blob;
        }
        String name = new String(blob, 4, nameLength, StandardCharsets.US_ASCII);
        if (!name.equals(format)) {
            return blob;
        }
        int length = readInt(blob, 4 + nameLength);
        if (length < 0 || length > blob.length - 8 - nameLength) {
            return blob;
        }
        byte[] raw = new byte[length];
        System.arraycopy(blob, 8 + nameLength, raw, 0, length);
        return raw;
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }
}
