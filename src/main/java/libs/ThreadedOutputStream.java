/*
 * OutputStream that feeds written bytes through a pipe to a background WriteTask bound for a
 * NetFileSystem destination. The first write creates the pipe pair and StreamWriter and starts the
 * worker thread. Later writes block while pending bytes reach maxPending. close records the total
 * written as flushTarget and polls until the closed or cancelled flag is set.
 */
package libs;

import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ThreadedOutputStream extends OutputStream {

    public final Thread thread;
    public final NetFileSystem sink;
    public final int maxPending;
    public final long timeout;
    public final java.lang.String name;
    public final long chunkSize;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Bytes written but counted as not yet consumed. write adds to it and waits while it is at
     * least maxPending.
     */
    public final AtomicInteger pending = new AtomicInteger(0);
    public final AtomicLong flushed = new AtomicLong(0);
    public final AtomicLong totalWritten = new AtomicLong(0);

    /**
     * Set by close to totalWritten. Once flushed equals it, the pipe's write end is closed.
     */
    public volatile Long flushTarget;
    public PipedOutput buffer;
    public volatile PipedInput pipe;
    public volatile StreamWriter writer;
    public InterruptibleThread worker;


    public ThreadedOutputStream(NetFileSystem destination, Thread thread, int maxOutstanding, long sleep, java.lang.String progress, long bufferSize) {
        this.sink = destination;
        this.thread = thread;
        this.maxPending = maxOutstanding;
        this.timeout = sleep;
        this.name = progress;
        this.chunkSize = bufferSize;
    }

    @Override
    public void close() {
        try {
            flushTarget = totalWritten.get();
            // Nothing written: an empty write starts the worker, which uploads an empty file.
            if (worker == null) write(new byte[0], 0, 0);
            // wait until the background worker has finished or failed
            while (closed.get() == false && cancelled.get() == false) {
                try {
                    Thread.sleep(100);
                } catch (Throwable e) {
                }
                // Closing the write end lets the reader see end of stream. Nulling buffer makes
                // later iterations and the final close skip it.
                if (flushed.get() == flushTarget) {
                    IoUtils.closeQuietly(buffer);
                    buffer = null;
                }
            }
            IoUtils.closeQuietly(buffer);
            super.close();
            if (closed.get())
                throw null;
        } catch (Throwable e) {
            // Any failure, checked or not, is rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws InterruptedIOException {
        // An interrupt on the owning thread or on the worker makes every further write fail.
        if (thread.isInterrupted() || worker != null && worker.isInterrupted()) {
            throw new InterruptedIOException();
        }
        // Lazy setup on the first write; the pipe is sized by maxPending.
        if (writer == null) {
            this.buffer = new PipedOutput();
            pipe = new PipedInput(this.buffer, maxPending);
            writer = new StreamWriter(this);
        }
        // Back-pressure: with maxPending 4 and 4 bytes pending, the next write sleeps in 100 ms
        // steps until the count drops or closed is set. An interrupt restores the flag and aborts.
        while (closed.get() == false && pending.get() >= maxPending) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
        this.buffer.write(buffer, offset, length);
        totalWritten.addAndGet((long) length);
        pending.addAndGet(length);
        // The worker starts only once, after the first bytes are in the pipe.
        if (worker == null) {
            worker = new InterruptibleThread(new WriteTask(this, maxPending, timeout, name, chunkSize, thread));
            worker.start();
        }
    }

    @Override
    public void write(byte[] bytes) throws InterruptedIOException {
        write(bytes, 0, bytes.length);
    }

    @Override
    public synchronized void write(int b) throws InterruptedIOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
