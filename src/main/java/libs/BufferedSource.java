package libs;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads a Source through its own Buffer2, fetching 8 KiB at a time, so that callers can read
 * bytes, strings and lines of any size.
 */
public final class BufferedSource implements Source {
    public final Buffer2 buffer = new Buffer2();
    public final Source source;
    public boolean closed;

    public BufferedSource(Source source) {
        this.source = source;
    }

    @Override
    public long read(long byteCount, Buffer2 sink) {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        if (closed) {
            throw new IllegalStateException("closed");
        }
        if (buffer.size == 0 && source.read(8192, buffer) == -1) {
            return -1;
        }
        long toRead = Math.min(byteCount, buffer.size);
        sink.writeBuffer(toRead, buffer);
        return toRead;
    }

    /** True when no byte is buffered and the source has none left. */
    public boolean exhausted() {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        return buffer.size == 0 && source.read(8192, buffer) == -1;
    }

    /** Buffers at least byteCount bytes, or throws EOFException when the source ends first. */
    public void require(long byteCount) throws EOFException {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        while (buffer.size < byteCount) {
            if (source.read(8192, buffer) == -1) {
                throw new EOFException();
            }
        }
    }

    public byte readByte() throws EOFException {
        require(1);
        return buffer.readByte();
    }

    public ByteString readByteString(long byteCount) throws EOFException {
        require(byteCount);
        return new ByteString(buffer.readByteArray(byteCount));
    }

    public void skip(long byteCount) throws EOFException {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        while (byteCount > 0) {
            if (buffer.size == 0 && source.read(8192, buffer) == -1) {
                throw new EOFException();
            }
            long toSkip = Math.min(byteCount, buffer.size);
            buffer.skip(toSkip);
            byteCount -= toSkip;
        }
    }

    /**
     * Reads a line ending in "\n" or "\r\n" and returns it without the ending. Throws EOFException
     * when no line end comes within limit bytes or before the source ends.
     */
    public String readUtf8Line(long limit) throws EOFException {
        long scanned = 0;
        while (true) {
            long index = indexOfNewline(scanned, limit);
            if (index != -1) {
                byte[] line = buffer.readByteArray(index);
                buffer.skip(1);
                int length = line.length;
                if (length > 0 && line[length - 1] == '\r') {
                    length--;
                }
                return new String(line, 0, length, Charsets3.DEFAULT_CHARSET);
            }
            scanned = buffer.size;
            if (scanned > limit || source.read(8192, buffer) == -1) {
                throw new EOFException("\\n not found: limit=" + limit + " size=" + buffer.size);
            }
        }
    }

    /** A line of any length, without its "\n" or "\r\n". */
    public String readLine() throws EOFException {
        return readUtf8Line(Long.MAX_VALUE);
    }

    /**
     * Reads hexadecimal digits up to the first other byte, which stays unread. Throws
     * NumberFormatException when no digit comes first or the number does not fit in a long.
     */
    public long readHexNumber() throws EOFException {
        require(1);
        long value = 0;
        int digits = 0;
        while (!exhausted()) {
            byte b = buffer.head.data[buffer.head.pos];
            int digit;
            if (b >= '0' && b <= '9') {
                digit = b - '0';
            } else if (b >= 'a' && b <= 'f') {
                digit = b - 'a' + 10;
            } else if (b >= 'A' && b <= 'F') {
                digit = b - 'A' + 10;
            } else {
                break;
            }
            if ((value & 0xf000000000000000L) != 0) {
                throw new NumberFormatException("Number too large: " + Long.toHexString(value) + (char) b);
            }
            value = (value << 4) | digit;
            digits++;
            buffer.readByte();
        }
        if (digits == 0) {
            throw new NumberFormatException("Expected leading [0-9a-fA-F] character");
        }
        return value;
    }

    /** Index of the first '\n' at or after fromIndex and no later than limit; -1 when none. */
    private long indexOfNewline(long fromIndex, long limit) {
        long offset = 0;
        BufferSegment segment = buffer.head;
        if (segment == null) {
            return -1;
        }
        do {
            int length = segment.limit - segment.pos;
            for (int i = 0; i < length; i++) {
                long index = offset + i;
                if (index > limit) {
                    return -1;
                }
                if (index >= fromIndex && segment.data[segment.pos + i] == '\n') {
                    return index;
                }
            }
            offset += length;
            segment = segment.next;
        } while (segment != buffer.head);
        return -1;
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        source.close();
        buffer.skip(buffer.size);
    }
}
