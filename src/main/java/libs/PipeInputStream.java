package libs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Ring buffer pipe: inIndex -1 means empty, and inIndex equal to outIndex means full.
 */
public final class PipeInputStream extends InputStream {
    public Thread writeSide;
    public Thread readSide;
    public boolean writeClosed = false;

    public int inIndex, outIndex;
    public volatile boolean readClosed = false;

    public final byte[] buffer;

    public boolean connected;

    public PipeInputStream(PipeWriter sink, int pipeSize) throws IOException {
        inIndex = -1;
        outIndex = 0;
        connected = false;
        if (pipeSize > 0) {
            buffer = new byte[pipeSize];
        } else {
            ErrorThrower.throwIllegalArgumentMessage("Pipe Size <= 0");
            throw null;
        }
        // Locks the sink so only one reader can attach to it.
        synchronized (sink) {
            if ((sink.reader != null) || connected) {
                throw new IOException("Already connected");
            }
            sink.reader = this;
            inIndex = -1;
            outIndex = 0;
            connected = true;
        }
    }

    public synchronized int read() throws IOException {
        if (!connected) {
            throw new IOException("Pipe not connected");
        } else if (readClosed) {
            throw new IOException("Pipe closed");
        } else if ((writeSide != null) && (!writeSide.isAlive()) && (!writeClosed) && (inIndex < 0)) {
            throw new IOException("Write end dead");
        }
        readSide = Thread.currentThread();
        // After the writer thread dies, two more one-second waits are allowed before the pipe is
        // reported broken.
        int trials = 2;
        while (inIndex < 0) {
            if (writeClosed) {
                return -1;
            }
            if (writeSide != null && !writeSide.isAlive() && (--trials < 0)) {
                throw new IOException("Pipe broken");
            }
            // Wakes any thread waiting on this pipe before blocking; the bounded wait lets a dead
            // writer be noticed.
            notifyAll();
            try {
                wait(1000);
            } catch (InterruptedException ex) {
                throw new InterruptedIOException();
            }
        }
        int ret = buffer[outIndex++] & 0xFF;
        if (outIndex >= buffer.length) {
            outIndex = 0;
        }
        // Reading has caught up with writing, so the buffer is marked empty.
        if (inIndex == outIndex) {
            inIndex = -1;
        }
        return ret;
    }

    public synchronized int read(byte[] data, int pos, int length) throws IOException {
        if (data == null) {
            throw new NullPointerException();
        } else if ((pos < 0) || (length < 0) || (length > data.length - pos)) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return 0;
        }
        // Only the first byte blocks; the rest is copied from what is already buffered.
        int c;
        if ((c = read()) < 0)
            return -1;
        data[pos] = (byte) c;
        int rlen = 1;
        while ((inIndex >= 0) && (length > 1)) {
            int available;
            // Copies at most up to the buffer end, e.g. size 8, outIndex 6, inIndex 2 copies bytes
            // 6 and 7, wraps, then copies 0 and 1.
            if (inIndex > outIndex) {
                available = inIndex - outIndex;
                available = Math.min(buffer.length - outIndex, available);
            } else {
                available = buffer.length - outIndex;
            }

            // One byte is already stored, so at most length - 1 more fit.
            if (available > length - 1) {
                available = length - 1;
            }

            System.arraycopy(buffer, outIndex, data, pos + rlen, available);
            outIndex += available;
            rlen += available;
            length -= available;
            if (outIndex >= buffer.length) {
                outIndex = 0;
            }
            if (inIndex == outIndex) {
                inIndex = -1;
            }
        }
        return rlen;
    }

    public synchronized int available() {
        int available;
        if (inIndex < 0) {
            available = 0;
        } else if (inIndex == outIndex) {
            available = buffer.length;
        } else if (inIndex > outIndex) {
            available = inIndex - outIndex;
        } else {
            available = (inIndex + buffer.length) - outIndex;
        }
        return available;
    }

    public void close() {
        // Set before taking the lock so unsynchronized checks see the close at once; buffered data
        // is then dropped.
        readClosed = true;
        synchronized (this) {
            inIndex = -1;
        }
    }

    /**
     * Reports an I/O error when the pipe is unconnected, closed on either side, or its reader
     * thread has died.
     */
    public void checkPipe() {
        if (!connected) {
            ErrorThrower.throwIoMessage("Pipe not connected");
        } else if ((writeClosed) || (readClosed)) {
            ErrorThrower.throwIoMessage("Pipe closed");
        } else if ((readSide != null) && (!readSide.isAlive())) {
            ErrorThrower.throwIoMessage("Read end dead");
        }
    }
}
