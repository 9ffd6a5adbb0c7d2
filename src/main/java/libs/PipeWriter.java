package libs;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * The writing end of a PipeInputStream: bytes go into the reader's ring buffer, waiting while it is
 * full. A reader attaches itself by setting reader.
 */
public final class PipeWriter extends OutputStream {
    public PipeInputStream reader;

    @Override
    public void write(int b) throws IOException {
        PipeInputStream pipe = connectedReader();
        synchronized (pipe) {
            pipe.checkPipe();
            pipe.writeSide = Thread.currentThread();
            awaitSpace(pipe);
            if (pipe.inIndex < 0) {
                pipe.inIndex = 0;
                pipe.outIndex = 0;
            }
            pipe.buffer[pipe.inIndex++] = (byte) b;
            if (pipe.inIndex >= pipe.buffer.length) {
                pipe.inIndex = 0;
            }
            pipe.notifyAll();
        }
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (offset < 0 || length < 0 || length > data.length - offset) {
            throw new IndexOutOfBoundsException();
        }
        for (int i = 0; i < length; i++) {
            write(data[offset + i]);
        }
    }

    @Override
    public void flush() throws IOException {
        PipeInputStream pipe = reader;
        if (pipe != null) {
            synchronized (pipe) {
                pipe.notifyAll();
            }
        }
    }

    /** Marks the pipe's end of data, so the reader gets -1 once the buffer is drained. */
    @Override
    public void close() {
        PipeInputStream pipe = reader;
        if (pipe != null) {
            synchronized (pipe) {
                pipe.writeClosed = true;
                pipe.notifyAll();
            }
        }
    }

    private PipeInputStream connectedReader() throws IOException {
        PipeInputStream pipe = reader;
        if (pipe == null) {
            throw new IOException("Pipe not connected");
        }
        return pipe;
    }

    /** Waits while the buffer is full (inIndex == outIndex), waking the reader each second. */
    private static void awaitSpace(PipeInputStream pipe) throws IOException {
        while (pipe.inIndex == pipe.outIndex) {
            pipe.checkPipe();
            pipe.notifyAll();
            try {
                pipe.wait(1000);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }
}
