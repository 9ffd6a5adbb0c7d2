package libs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SSH exchange hash H (RFC 4253 8): the key-exchange values fed into one digest in their wire
 * form (uint32, string, mpint).
 */
public class ExchangeHash {
    public final MessageDigest digest;

    public ExchangeHash(java.lang.String algorithm) throws NoSuchAlgorithmException {
        this.digest = MessageDigest.getInstance(algorithm);
    }

    public void writeInt(int value) {
        digest.update(new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    public void writeBytes(byte[] data) {
        digest.update(data);
    }

    public void writeString(java.lang.String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        writeInt(data.length);
        writeBytes(data);
    }

    public void writeMpInt(BigInteger value) {
        byte[] data = value.toByteArray();
        writeInt(data.length);
        writeBytes(data);
    }
}
