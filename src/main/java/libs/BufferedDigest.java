/*
 * Collects written bytes in a buffer and, on each doFinal, either copies them out unchanged or
 * feeds them through the wrapped digest and finalizes it. The two behaviours alternate from call
 * to call, starting with the plain copy because passThrough begins true; reset clears both the
 * buffer and the wrapped digest.
 */
package libs;

public class BufferedDigest implements Digest3 {
    public final GrowableByteStream buffer = new GrowableByteStream();
    public final Digest3 digest;
    /**
     * When true, doFinal copies the buffered bytes as they are; when false, it writes the wrapped
     * digest's result instead.
     */
    public boolean passThrough;

    public BufferedDigest(PssSpecBase maybeSpec, Digest3 d) {
        digest = d;
        this.passThrough = true;
    }

    @Override
    public final java.lang.String getAlgorithm() {
        return "NULL";
    }

    @Override
    public final int doFinal(int offset, byte[] outBuf) {
        byte[] buf = this.buffer.toByteArray();
        if (this.passThrough) {
            java.lang.System.arraycopy(buf, 0, outBuf, offset, buf.length);
        } else {
            this.digest.update(buf, 0, buf.length);
            this.digest.doFinal(offset, outBuf);
        }
        reset();
        // Flipping after every doFinal makes the first, third and later odd calls copy raw bytes,
        // while the second, fourth and later even calls produce a real digest.
        this.passThrough ^= true;
        // Both branches return the number of buffered bytes, not the digest length.
        return buf.length;
    }

    @Override
    public final int getDigestLength() {
        return this.digest.getDigestLength();
    }

    @Override
    public final void reset() {
        this.buffer.reset();
        this.digest.reset();
    }

    @Override
    public final void write(byte b) {
        this.buffer.write(b);
    }

    @Override
    public final void update(byte[] bArr, int i, int i2) {
        this.buffer.write(bArr, i, i2);
    }
}
