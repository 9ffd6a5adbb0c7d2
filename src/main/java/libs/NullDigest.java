/*
 * Acts as a pass-through digest: it buffers every byte written and hands the raw bytes back on
 * doFinal.
 */
package libs;

public final class NullDigest implements Digest3 {
    public final GrowableByteStream buffer = new GrowableByteStream();

    @Override
    public final void write(byte b) {
        this.buffer.write(b);
    }

    @Override
    public final String getAlgorithm() {
        return "NULL";
    }

    @Override
    public final int doFinal(int offset, byte[] output) {
        byte[] bytes = buffer.toByteArray();
        System.arraycopy(bytes, 0, output, offset, bytes.length);
        reset();
        return bytes.length;
    }

    @Override
    public final int getDigestLength() {
        // The length equals the bytes buffered so far, so read it before doFinal, which copies
        // them out and resets.
        return buffer.size();
    }

    @Override
    public final void reset() {
        buffer.reset();
    }

    @Override
    public final void update(byte[] buffer, int offset, int length) {
        this.buffer.write(buffer, offset, length);
    }
}
