package libs;

import java.nio.charset.StandardCharsets;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SMB 3 key derivation: SP800-108 in counter mode with HMAC-SHA256, one round, a 128-bit
 * result. The labels and contexts are the ones the SMB2 protocol names, each ending in a zero
 * byte; the 3.1.1 keys take the preauthentication hash as context.
 */
public final class SmbKdf {
    public static final byte[] SIGNING_LABEL_30 = label("SMB2AESCMAC");
    public static final byte[] SIGNING_CONTEXT_30 = label("SmbSign");
    public static final byte[] CIPHER_LABEL_30 = label("SMB2AESCCM");
    /** The server encrypts what goes out and decrypts what comes in. */
    public static final byte[] ENCRYPTION_CONTEXT_30 = label("ServerOut");
    public static final byte[] DECRYPTION_CONTEXT_30 = label("ServerIn ");
    public static final byte[] SIGNING_LABEL_311 = label("SMBSigningKey");
    public static final byte[] APPLICATION_LABEL_311 = label("SMBAppKey");
    public static final byte[] ENCRYPTION_LABEL_311 = label("SMBS2CCipherKey");
    public static final byte[] DECRYPTION_LABEL_311 = label("SMBC2SCipherKey");

    private SmbKdf() {
    }

    private static byte[] label(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        byte[] terminated = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, terminated, 0, bytes.length);
        return terminated;
    }

    /** Derives a 16-byte key from key for label and context, named algorithm. */
    public static SecretKey deriveKey(TypedHelper crypto, SecretKey key, byte[] label, byte[] context, String algorithm) {
        MacAlgorithm mac = crypto.createMac("HmacSHA256");
        mac.init(key.getEncoded());
        mac.update(new byte[]{0, 0, 0, 1});
        mac.update(label);
        mac.update(new byte[]{0});
        mac.update(context);
        mac.update(new byte[]{0, 0, 0, (byte) 128});
        byte[] derived = new byte[16];
        System.arraycopy(mac.doFinal(), 0, derived, 0, 16);
        return new SecretKeySpec(derived, algorithm);
    }
}
