package libs;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an FTP upload into a random-access file from its current position (the REST offset).
 * Every write counts as activity on the control channel. tempPath names the temporary file the
 * caller set aside; the data goes straight into file.
 */
public final class TempFileOutputStream extends OutputStream {
    public final MiRandomAccessFile file;
    public final ControlChannel channel;

    public TempFileOutputStream(String tempPath, MiRandomAccessFile file, ControlChannel channel) {
        this.file = file;
        this.channel = channel;
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
        channel.refresh();
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        file.write(buffer, offset, length);
        channel.refresh();
    }

    @Override
    public void close() {
        file.close();
    }
}
