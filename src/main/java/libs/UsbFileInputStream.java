package libs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads a file of a USB drive's file system from its start, at most bufferSize bytes per read
 * of the node. (FileNode.write(buffer, offset) is the node's read; getPosition its length.)
 */
public final class UsbFileInputStream extends InputStream {
    public final FileNode node;
    public final ArchiveHandle fs;
    public final int bufferSize;
    public long position;

    public UsbFileInputStream(FileNode node, ArchiveHandle fs, int bufferSize) {
        this.node = node;
        this.fs = fs;
        this.bufferSize = bufferSize;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        long left = node.getPosition() - position;
        if (left <= 0) {
            return -1;
        }
        int count = (int) Math.min(Math.min(len, bufferSize), left);
        synchronized (FileSystemFactory.LOCK) {
            node.write(ByteBuffer.wrap(b, off, count), position);
        }
        position += count;
        return count;
    }

    @Override
    public long skip(long n) {
        long skipped = Math.max(0, Math.min(n, node.getPosition() - position));
        position += skipped;
        return skipped;
    }

    @Override
    public int available() {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, node.getPosition() - position));
    }
}
