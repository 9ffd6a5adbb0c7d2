package libs;

import com.fenbemex.ProgressListener;

import net.lingala.zip4j.io.outputstream.SplitOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A zip archive file opened for writing, through zip4j's SplitOutputStream (file): it can seek, and
 * with a split length of 64 KB or more it goes on in numbered part files (.z01, .z02 ...).
 */
public final class ArchiveOutput extends OutputStream {
    public final SplitOutputStream file;
    public final String path;

    public ArchiveOutput(String path) {
        this(path, -1L, null);
    }

    /** splitLength below 1 writes one file. Progress is told by the zip writer, not here. */
    public ArchiveOutput(String path, long splitLength, ProgressListener listener) {
        this.path = path;
        try {
            this.file = new SplitOutputStream(new File(path), splitLength > 0L ? splitLength : -1L);
        } catch (IOException e) {
            throw new CheckException(e);
        }
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    /** Cuts a single-file archive off at the current position, so no older bytes follow. */
    public void truncate() throws IOException {
        if (!file.isSplitZipFile()) {
            try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
                raf.setLength(file.getFilePointer());
            }
        }
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
