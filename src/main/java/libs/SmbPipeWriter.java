package libs;

import java.io.IOException;

import jcifs.smb.SmbFileOutputStream;

/**
 * The writing end of an SMB1 named pipe, over jcifs: the stream jcifs opens for the pipe's type.
 * file is that stream (its isOpen tells whether the pipe is still usable); I/O errors are
 * rethrown unchecked.
 */
public class SmbPipeWriter {
    public final RemoteUrl pipe;
    public final SmbFileOutputStream file;

    public SmbPipeWriter(RemoteUrl pipe, long offset, int flags, Object unused) {
        this.pipe = pipe;
        try {
            this.file = (SmbFileOutputStream) pipe.getNamedPipeOutputStream();
        } catch (IOException e) {
            throw SmbPipeReader.sneakyThrow(e);
        }
    }

    public void write(byte[] buf, int off, int len) {
        try {
            file.write(buf, off, len);
        } catch (IOException e) {
            throw SmbPipeReader.sneakyThrow(e);
        }
    }

    /** Writes len bytes of buf from off in one request; flags 1 asks for a transaction write. */
    public void writeDirect(int off, int len, int flags, byte[] buf) {
        try {
            file.writeDirect(buf, off, len, flags);
        } catch (IOException e) {
            throw SmbPipeReader.sneakyThrow(e);
        }
    }

    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            throw SmbPipeReader.sneakyThrow(e);
        }
    }
}
