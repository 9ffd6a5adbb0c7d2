package libs;

import org.bouncycastle.crypto.Digest;

/** One of Bouncy Castle's digests as this project's Digest3. */
public final class BcDigest implements Digest3 {
    public final Digest digest;

    public BcDigest(Digest digest) {
        this.digest = digest;
    }

    @Override
    public void write(byte value) {
        digest.update(value);
    }

    @Override
    public int doFinal(int offset, byte[] output) {
        return digest.doFinal(output, offset);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        digest.update(input, offset, length);
    }

    @Override
    public String getAlgorithm() {
        return digest.getAlgorithmName();
    }

    @Override
    public int getDigestLength() {
        return digest.getDigestSize();
    }

    @Override
    public void reset() {
        digest.reset();
    }
}
