package libs;

import java.io.IOException;

import jcifs.smb.SmbFileInputStream;

/**
 * The reading end of an SMB1 named pipe, over jcifs: the stream jcifs opens for the pipe's type
 * (a transaction reader for call/transact pipes, a plain file reader otherwise). I/O errors are
 * rethrown unchecked, as DcerpcPipe expects.
 */
public class SmbPipeReader {
    public final RemoteUrl pipe;
    public final int flags;
    public SmbFileInputStream in;

    public SmbPipeReader(RemoteUrl pipe, int flags, Object unused) {
        this.pipe = pipe;
        this.flags = flags;
    }

    private SmbFileInputStream stream() throws IOException {
        if (in == null) {
            in = (SmbFileInputStream) pipe.getNamedPipeInputStream();
        }
        return in;
    }

    /** A transaction read: up to len bytes of the pending reply. */
    public int read(byte[] buf, int off, int len) {
        try {
            return stream().read(buf, off, len);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** A direct read of up to len bytes into buf at off. */
    public int readInto(int off, int len, byte[] buf) {
        try {
            return stream().readDirect(buf, off, len);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void close() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
