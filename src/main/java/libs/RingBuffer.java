package libs;

/**
 * A fixed-size circular byte buffer: writers put bytes at writePos and raise size, read takes the
 * oldest size bytes. Callers synchronize on the buffer.
 */
public final class RingBuffer {
    public final byte[] data;
    /** Where the next byte is written. */
    public int writePos;
    /** How many bytes are stored. */
    public int size;

    public RingBuffer(int capacity) {
        this.data = new byte[capacity];
    }

    /** The number of bytes stored. */
    public int available() {
        return this.size;
    }

    /** Moves up to count of the oldest bytes into the start of dest and returns how many. */
    public int read(int count, byte[] dest) {
        int n = Math.min(Math.min(count, dest.length), this.size);
        int readPos = ((this.writePos - this.size) % this.data.length + this.data.length) % this.data.length;
        int first = Math.min(n, this.data.length - readPos);
        System.arraycopy(this.data, readPos, dest, 0, first);
        System.arraycopy(this.data, 0, dest, first, n - first);
        this.size -= n;
        return n;
    }
}
