package libs;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * A zip archive read through its central directory: entries by name, in directory order.
 */
public final class Zip {
    public final MiRandomAccessFile file;
    public final LinkedHashMap entries = new LinkedHashMap();
    public EndRecord endRecord;

    public Zip(MiRandomAccessFile file) {
        this.file = file;
    }

    /**
     * The offset of the end of central directory record, searched backwards from the end of the
     * file (it sits within the last 22 + 65535 bytes) in blocks of blockSize bytes.
     */
    public long findEndRecord(int blockSize) throws IOException {
        long length = file.length();
        long limit = Math.max(0, length - 22 - 65535);
        byte[] block = new byte[blockSize + 3];
        for (long end = length; end > limit; end -= blockSize) {
            long from = Math.max(limit, end - blockSize);
            int n = (int) Math.min(block.length, length - from);
            file.seek(from);
            file.readFully(block, 0, n);
            for (int i = Math.min(n - 4, (int) (length - 22 - from)); i >= 0; i--) {
                if (block[i] == 0x50 && block[i + 1] == 0x4b && block[i + 2] == 5 && block[i + 3] == 6) {
                    return from + i;
                }
            }
        }
        throw new IOException("zip end of central directory not found");
    }

    /** A little-endian value of size bytes (2 or 4) at the file pointer. */
    long readLE(int size) throws IOException {
        long v = 0;
        for (int i = 0; i < size; i++) {
            v |= (long) file.readUnsignedByte() << (8 * i);
        }
        return v;
    }
}
