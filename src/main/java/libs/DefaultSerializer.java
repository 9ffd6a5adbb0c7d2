package libs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 as a Digest3, computed by the platform's MessageDigest.
 */
public class DefaultSerializer implements Digest3 {
    public final MessageDigest digest;

    public DefaultSerializer() {
        try {
            this.digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy that goes on from the state of other. */
    public DefaultSerializer(DefaultSerializer other) {
        try {
            this.digest = (MessageDigest) other.digest.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void write(byte value) {
        this.digest.update(value);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        this.digest.update(input, offset, length);
    }

    /** Writes the 32-byte hash at offset and starts over. */
    @Override
    public int doFinal(int offset, byte[] output) {
        byte[] hash = this.digest.digest();
        System.arraycopy(hash, 0, output, offset, hash.length);
        return hash.length;
    }

    @Override
    public String getAlgorithm() {
        return "SHA-256";
    }

    @Override
    public int getDigestLength() {
        return 32;
    }

    @Override
    public void reset() {
        this.digest.reset();
    }
}
