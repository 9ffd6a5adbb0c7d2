package libs;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A ByteStore over the bytes between a buffer's position and limit. slice makes it work on its
 * own view, so the caller's position and limit stay as they are.
 */
public final class ByteBufferDataSource implements ByteStore {
    public final ByteBuffer buffer;
    public final int length;

    public ByteBufferDataSource(ByteBuffer buffer, boolean slice) {
        this.buffer = slice ? buffer.slice() : buffer;
        this.length = this.buffer.remaining();
    }

    @Override
    public long size() {
        return length;
    }

    @Override
    public ByteBuffer readBuffer(int length, long offset) throws IOException {
        check(offset, length);
        ByteBuffer view = buffer.duplicate();
        int start = buffer.position() + (int) offset;
        view.limit(start + length);
        view.position(start);
        return view.slice();
    }

    @Override
    public void writeBuffer(int length, long offset, ByteBuffer byteBuffer) throws IOException {
        byteBuffer.put(readBuffer(length, offset));
    }

    @Override
    public void writeRange(long offset, long length, DataSink dataSink) throws IOException {
        if (length < 0 || length > this.length) {
            throw new IndexOutOfBoundsException("length: " + length);
        }
        dataSink.write(readBuffer((int) length, offset));
    }

    @Override
    public ByteStore slice(long offset, long length) {
        try {
            return new ByteBufferDataSource(readBuffer((int) length, offset), false);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void check(long offset, long size) {
        if (offset < 0 || size < 0 || offset + size > length) {
            throw new IndexOutOfBoundsException("offset: " + offset + ", size: " + size + ", source size: " + length);
        }
    }
}
