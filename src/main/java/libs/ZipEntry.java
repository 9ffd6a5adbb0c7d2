package libs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * One central directory entry of a Zip: its name, method, sizes and local header offset; open
 * reads its data (stored or deflated).
 */
public final class ZipEntry {
    public final Zip zip;
    public final String name;
    public final int method;
    public final long compressedSize;
    public final long size;
    public final long localOffset;

    private ZipEntry(Zip zip, String name, int method, long compressedSize, long size, long localOffset) {
        this.zip = zip;
        this.name = name;
        this.method = method;
        this.compressedSize = compressedSize;
        this.size = size;
        this.localOffset = localOffset;
    }

    /** Reads the central directory header at the archive's file pointer. */
    public static ZipEntry read(Zip zip) throws IOException {
        if (zip.readLE(4) != 0x02014b50L) {
            throw new IOException("bad zip central directory header");
        }
        zip.readLE(2);
        zip.readLE(2);
        int flags = (int) zip.readLE(2);
        int method = (int) zip.readLE(2);
        zip.readLE(4);
        zip.readLE(4);
        long compressed = zip.readLE(4);
        long size = zip.readLE(4);
        int nameLength = (int) zip.readLE(2);
        int extraLength = (int) zip.readLE(2);
        int commentLength = (int) zip.readLE(2);
        zip.readLE(2);
        zip.readLE(2);
        zip.readLE(4);
        long offset = zip.readLE(4);
        byte[] name = new byte[nameLength];
        zip.file.readFully(name);
        zip.file.seek(zip.file.getFilePointer() + extraLength + commentLength);
        // Bit 11: the name is UTF-8; else it is taken as ISO-8859-1 here.
        String text = new String(name, (flags & 0x800) != 0 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        return new ZipEntry(zip, text, method, compressed, size, offset);
    }

    /** The entry's data, inflated when deflated (method 8). */
    public InputStream open() throws IOException {
        MiRandomAccessFile file = zip.file;
        file.seek(localOffset + 26);
        int nameLength = (int) zip.readLE(2);
        int extraLength = (int) zip.readLE(2);
        final long[] position = {localOffset + 30 + nameLength + extraLength};
        final long end = position[0] + compressedSize;
        InputStream raw = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (position[0] >= end) {
                    return -1;
                }
                int n = (int) Math.min(len, end - position[0]);
                file.seek(position[0]);
                n = file.read(b, off, n);
                if (n > 0) {
                    position[0] += n;
                }
                return n;
            }
        };
        if (method == 0) {
            return raw;
        }
        if (method != 8) {
            throw new IOException("unsupported zip method " + method + ": " + name);
        }
        final Inflater inflater = new Inflater(true);
        return new InflaterInputStream(raw, inflater, 8192) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    inflater.end();
                }
            }
        };
    }
}
