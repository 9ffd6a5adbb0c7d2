package libs;

import java.security.MessageDigest;

/**
 * A MessageDigest that hands its work to a Digest3. Subclasses pass their digest in and, being
 * Cloneable, give a clone its own copy of it.
 */
public class BaseSettings extends MessageDigest implements Cloneable {
    public Digest3 digest;

    public BaseSettings(Digest3 digest) {
        super(digest.getAlgorithm());
        this.digest = digest;
    }

    @Override
    protected int engineGetDigestLength() {
        return digest.getDigestLength();
    }

    @Override
    protected void engineUpdate(byte input) {
        digest.write(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        digest.update(input, offset, len);
    }

    @Override
    protected byte[] engineDigest() {
        byte[] out = new byte[digest.getDigestLength()];
        digest.doFinal(0, out);
        return out;
    }

    @Override
    protected void engineReset() {
        digest.reset();
    }
}
