package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A window of one cluster over a volume's storage, used to read and change single bytes and
 * little-endian 32-bit values of the allocation table and the cluster bitmap. Moving the window
 * writes back a changed one first; flush writes it back at once.
 */
public class BlockBuffer {
    public final AlignedStorage storage;
    public final ByteBuffer buffer;
    /** Byte position of the window on the storage; -1 before the first load. */
    public long bufferStart = -1L;
    public boolean dirty;

    public BlockBuffer(int size, AlignedStorage storage) {
        this.storage = storage;
        this.buffer = ByteBuffer.allocate(size);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Makes the window hold pos, aligned to a multiple of the window size. */
    public final void load(long pos) {
        int size = this.buffer.capacity();
        long start = pos - (pos % size);
        if (start == this.bufferStart) {
            return;
        }
        flush();
        this.buffer.clear();
        this.storage.read(this.buffer, start);
        this.buffer.clear();
        this.bufferStart = start;
    }

    public final int readByte(long pos) {
        load(pos);
        return this.buffer.get((int) (pos - this.bufferStart)) & 0xFF;
    }

    public final void writeByte(int value, long pos) {
        load(pos);
        this.buffer.put((int) (pos - this.bufferStart), (byte) value);
        this.dirty = true;
    }

    public final long readUInt(long pos) {
        load(pos);
        return this.buffer.getInt((int) (pos - this.bufferStart)) & 0xFFFFFFFFL;
    }

    public final void writeUInt(long pos, long value) {
        load(pos);
        this.buffer.putInt((int) (pos - this.bufferStart), (int) value);
        this.dirty = true;
    }

    /**
     * Writes src straight to the storage at byte position pos. A window that the write overlaps is
     * written back first and then dropped, so later reads see the new bytes.
     */
    public final void write(ByteBuffer src, long pos) {
        int size = this.buffer.capacity();
        if (this.bufferStart >= 0 && pos < this.bufferStart + size && pos + src.remaining() > this.bufferStart) {
            flush();
            this.bufferStart = -1L;
        }
        this.storage.write(src, pos);
    }

    public final void flush() {
        if (!this.dirty) {
            return;
        }
        this.buffer.clear();
        this.storage.write(this.buffer, this.bufferStart);
        this.buffer.clear();
        this.dirty = false;
    }
}
