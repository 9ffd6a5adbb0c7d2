package libs;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The ByteStores one after the other, read as one (ApkDigester joins the parts of an APK that
 * its digest covers).
 */
public final class CompositeDataSource implements ByteStore {
    public final ByteStore[] sources;
    public final long totalSize;

    public CompositeDataSource(ByteStore[] sources) {
        this.sources = sources;
        long total = 0;
        for (ByteStore source : sources) {
            total += source.size();
        }
        this.totalSize = total;
    }

    @Override
    public long size() {
        return totalSize;
    }

    @Override
    public ByteBuffer readBuffer(int length, long offset) throws IOException {
        ByteBuffer out = ByteBuffer.allocate(length);
        writeBuffer(length, offset, out);
        out.flip();
        return out;
    }

    @Override
    public void writeBuffer(int length, long offset, ByteBuffer byteBuffer) throws IOException {
        check(offset, length);
        for (ByteStore source : sources) {
            if (length == 0) {
                return;
            }
            long size = source.size();
            if (offset >= size) {
                offset -= size;
                continue;
            }
            int part = (int) Math.min(length, size - offset);
            source.writeBuffer(part, offset, byteBuffer);
            offset = 0;
            length -= part;
        }
    }

    @Override
    public void writeRange(long offset, long length, DataSink dataSink) throws IOException {
        check(offset, length);
        for (ByteStore source : sources) {
            if (length == 0) {
                return;
            }
            long size = source.size();
            if (offset >= size) {
                offset -= size;
                continue;
            }
            long part = Math.min(length, size - offset);
            source.writeRange(offset, part, dataSink);
            offset = 0;
            length -= part;
        }
    }

    @Override
    public ByteStore slice(long offset, long length) {
        check(offset, length);
        java.util.ArrayList<ByteStore> parts = new java.util.ArrayList<>();
        for (ByteStore source : sources) {
            if (length == 0) {
                break;
            }
            long size = source.size();
            if (offset >= size) {
                offset -= size;
                continue;
            }
            long part = Math.min(length, size - offset);
            parts.add(source.slice(offset, part));
            offset = 0;
            length -= part;
        }
        return new CompositeDataSource(parts.toArray(new ByteStore[0]));
    }

    private void check(long offset, long size) {
        if (offset < 0 || size < 0 || offset + size > totalSize) {
            throw new IndexOutOfBoundsException("offset: " + offset + ", size: " + size + ", source size: " + totalSize);
        }
    }
}
