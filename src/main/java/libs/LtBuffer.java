package libs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-512 as a Digest3, computed by the platform's MessageDigest. The copy constructor takes over
 * another instance's state, so a copy can finish separately.
 */
public class LtBuffer implements Digest3 {
    public final MessageDigest digest;

    public LtBuffer() {
        try {
            this.digest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public LtBuffer(LtBuffer other) {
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

    /** Writes the 64-byte hash at offset and starts over. */
    @Override
    public int doFinal(int offset, byte[] output) {
        byte[] hash = this.digest.digest();
        System.arraycopy(hash, 0, output, offset, hash.length);
        return hash.length;
    }

    @Override
    public String getAlgorithm() {
        return "SHA-512";
    }

    @Override
    public int getDigestLength() {
        return 64;
    }

    @Override
    public void reset() {
        this.digest.reset();
    }
}
