package libs;

import java.io.Closeable;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A growable byte queue kept as a ring of 8 KiB segments: writes append at the tail, reads take
 * from the head, and whole segments move between buffers without copying.
 */
public final class Buffer2 implements Closeable, Sink {
    public BufferSegment head;
    public long size;

    /** The tail segment with room for at least minimumCapacity bytes, appended when needed. */
    public BufferSegment writableSegment(int minimumCapacity) {
        if (minimumCapacity < 1 || minimumCapacity > 8192) {
            throw new IllegalArgumentException("minimumCapacity: " + minimumCapacity);
        }
        if (head == null) {
            BufferSegment segment = new BufferSegment();
            segment.next = segment;
            segment.prev = segment;
            head = segment;
            return segment;
        }
        BufferSegment tail = head.prev;
        if (!tail.owner || tail.shared || tail.limit + minimumCapacity > 8192) {
            BufferSegment segment = new BufferSegment();
            tail.insertAfter(segment);
            return segment;
        }
        return tail;
    }

    public Buffer2 write(byte[] source, int offset, int byteCount) {
        Charsets3.checkOffsetAndCount(source.length, offset, byteCount);
        int end = offset + byteCount;
        while (offset < end) {
            BufferSegment tail = writableSegment(1);
            int toCopy = Math.min(end - offset, 8192 - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            offset += toCopy;
            tail.limit += toCopy;
        }
        size += byteCount;
        return this;
    }

    /** Copies all remaining bytes of source and returns their count. */
    public int write(ByteBuffer source) {
        int byteCount = source.remaining();
        int remaining = byteCount;
        while (remaining > 0) {
            BufferSegment tail = writableSegment(1);
            int toCopy = Math.min(remaining, 8192 - tail.limit);
            source.get(tail.data, tail.limit, toCopy);
            remaining -= toCopy;
            tail.limit += toCopy;
        }
        size += byteCount;
        return byteCount;
    }

    public Buffer2 writeByte(int b) {
        BufferSegment tail = writableSegment(1);
        tail.data[tail.limit++] = (byte) b;
        size += 1;
        return this;
    }

    /** Big-endian. */
    public Buffer2 writeShort(int s) {
        writeByte(s >>> 8);
        return writeByte(s);
    }

    /** Big-endian. */
    public Buffer2 writeInt(int i) {
        writeShort(i >>> 16);
        return writeShort(i);
    }

    /** Big-endian. */
    public Buffer2 writeLong(long v) {
        writeInt((int) (v >>> 32));
        return writeInt((int) v);
    }

    /** The decimal digits of v, with a leading '-' when negative. */
    public Buffer2 writeDecimalLong(long v) {
        byte[] digits = Long.toString(v).getBytes(StandardCharsets.US_ASCII);
        return write(digits, 0, digits.length);
    }

    public Buffer2 writeString(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        return write(bytes, 0, bytes.length);
    }

    /** Moves byteCount bytes from the head of source to the tail of this buffer. */
    public void writeBuffer(long byteCount, Buffer2 source) {
        if (source == this) {
            throw new IllegalArgumentException("source == this");
        }
        Charsets3.checkOffsetAndCount(source.size, 0, byteCount);
        while (byteCount > 0) {
            BufferSegment segment = source.head;
            int available = segment.limit - segment.pos;
            if (available <= byteCount) {
                // The whole segment changes hands without copying.
                source.head = segment.remove();
                source.size -= available;
                if (head == null) {
                    segment.next = segment;
                    segment.prev = segment;
                    head = segment;
                } else {
                    head.prev.insertAfter(segment);
                }
                size += available;
                byteCount -= available;
            } else {
                int toCopy = (int) byteCount;
                write(segment.data, segment.pos, toCopy);
                segment.pos += toCopy;
                source.size -= toCopy;
                byteCount = 0;
            }
        }
    }

    public byte readByte() {
        if (size == 0) {
            throw new IllegalStateException("size == 0");
        }
        BufferSegment segment = head;
        byte b = segment.data[segment.pos++];
        size -= 1;
        if (segment.pos == segment.limit) {
            head = segment.remove();
        }
        return b;
    }

    /** Reads up to byteCount bytes into sink; -1 when the buffer is empty. */
    public int read(byte[] sink, int offset, int byteCount) {
        Charsets3.checkOffsetAndCount(sink.length, offset, byteCount);
        BufferSegment segment = head;
        if (segment == null) {
            return -1;
        }
        int toCopy = Math.min(byteCount, segment.limit - segment.pos);
        System.arraycopy(segment.data, segment.pos, sink, offset, toCopy);
        segment.pos += toCopy;
        size -= toCopy;
        if (segment.pos == segment.limit) {
            head = segment.remove();
        }
        return toCopy;
    }

    public byte[] readByteArray(long byteCount) throws EOFException {
        if (byteCount < 0 || byteCount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("byteCount: " + byteCount);
        }
        if (size < byteCount) {
            throw new EOFException();
        }
        byte[] result = new byte[(int) byteCount];
        int offset = 0;
        while (offset < result.length) {
            offset += read(result, offset, result.length - offset);
        }
        return result;
    }

    /** Drops byteCount bytes from the head. */
    public void skip(long byteCount) throws EOFException {
        while (byteCount > 0) {
            if (head == null) {
                throw new EOFException();
            }
            int toSkip = (int) Math.min(byteCount, head.limit - head.pos);
            size -= toSkip;
            byteCount -= toSkip;
            head.pos += toSkip;
            if (head.pos == head.limit) {
                head = head.remove();
            }
        }
    }

    public boolean exhausted() {
        return size == 0;
    }

    /** The byte at index, counted from the head, without removing it. */
    public byte peekByte(long index) {
        Charsets3.checkOffsetAndCount(size, index, 1);
        BufferSegment segment = head;
        while (index >= segment.limit - segment.pos) {
            index -= segment.limit - segment.pos;
            segment = segment.next;
        }
        return segment.data[segment.pos + (int) index];
    }

    /** The index of the first byte that is one of bytes; -1 when none is. */
    public long indexOfAny(ByteString bytes) {
        long offset = 0;
        BufferSegment segment = head;
        if (segment == null) {
            return -1;
        }
        do {
            for (int i = segment.pos; i < segment.limit; i++) {
                byte b = segment.data[i];
                for (int j = 0; j < bytes.size(); j++) {
                    if (bytes.getByte(j) == b) {
                        return offset + i - segment.pos;
                    }
                }
            }
            offset += segment.limit - segment.pos;
            segment = segment.next;
        } while (segment != head);
        return -1;
    }

    /** Removes every byte and returns them decoded as UTF-8. */
    public String readUtf8() {
        try {
            return new String(readByteArray(size), StandardCharsets.UTF_8);
        } catch (EOFException e) {
            throw new AssertionError(e);
        }
    }

    /** Drops every byte. */
    public void clear() {
        head = null;
        size = 0;
    }

    /** Holds nothing to release. */
    @Override
    public void close() {
    }

    /** Bytes written here are already in place: nothing to flush. */
    @Override
    public void flush() {
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }
}
