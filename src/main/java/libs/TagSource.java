package libs;

import com.fenbemex.addons.FileInfoListener;

import java.io.IOException;
import java.io.InputStream;

/** The file an ID3 tag is read from and written back to, through the add-on's file adapter. */
public final class TagSource {
    public final FileInfoListener file;

    public TagSource(FileInfoListener file) {
        this.file = file;
    }

    /** Everything from offset to the end of the file. */
    public byte[] readBytes(long offset) {
        return file.bytes(offset);
    }

    /** At most length bytes from offset; fewer at the end of the file. */
    public byte[] readRange(long offset, int length) throws IOException {
        InputStream in = file.stream(offset);
        try {
            byte[] buffer = new byte[length];
            int filled = 0;
            int n;
            while (filled < length && (n = in.read(buffer, filled, length - filled)) > 0) {
                filled += n;
            }
            return filled == length ? buffer : BinaryMath.copyRange(0, filled, buffer);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public long size() {
        return file.size();
    }

    public String getMimeType() {
        return file.mimeType();
    }

    public MiRandomAccessFile openForWrite() throws IOException {
        return (MiRandomAccessFile) file.randomAccessFile("rw");
    }
}
