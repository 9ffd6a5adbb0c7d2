package libs;

import javax.crypto.Cipher;

/**
 * Helpers of the SSH transport ciphers.
 */
public final class CipherUtil {
    private CipherUtil() {
    }

    /** Adds the packet's 4-byte length field at offset as authenticated data (RFC 5647). */
    public static void processData(Cipher cipher, byte[] buf, int offset) {
        cipher.updateAAD(buf, offset, 4);
    }
}
