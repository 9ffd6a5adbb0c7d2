/*
 * Reads sequentially from a window of a byte array. position is the next index in data2 and
 * remaining the count of unread bytes; each read advances the first and shrinks the second by the
 * same amount.
 */
package libs;

public final class ByteSegmentInput extends ByteSource {
    public final byte[] data2;
    public int position;
    public int remaining;

    public ByteSegmentInput(long size, byte[] data2, int position, int remaining) {
        this.data2 = data2;
        this.size = size;
        this.position = position;
        this.remaining = remaining;
    }

    /**
     * Reports the count of unread bytes, not the array index.
     */
    @Override
    public final int getPosition() {
        return this.remaining;
    }

    @Override
    public final int read(byte[] buffer) throws java.io.IOException {
        int length = buffer.length;
        int left = this.remaining;
        // Copies at most remaining bytes. Once the window is used up it copies nothing and returns
        // 0.
        length = Math.min(length, left);
        System.arraycopy(this.data2, this.position, buffer, 0, length);
        this.position += length;
        this.remaining = left - length;
        return length;
    }

    @Override
    public final boolean isEmpty() {
        return this.remaining > 0;
    }
}
