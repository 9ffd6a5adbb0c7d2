/*
 * Buffers written bytes in a ring and passes them to an AsyncWriter as asynchronous writes, whose
 * futures queue in pending from oldest to newest. The write methods copy into the RingBuffer
 * behind buffer.source while holding that ring's lock. When data will not fit, they call flush and
 * awaitOldest. flush keeps at most eight writes in flight, and awaitOldest waits at most thirty
 * seconds for each one.
 */
package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class AsyncOutputStream extends OutputStream {

  public static final Logger2 log =
    new Logger2(
      AsyncOutputStream.class.getSimpleName());

  public final RingBufferStream buffer;
  /**
   * Holds futures returned by writer.writeFrom. They are added at the tail and polled from the
   * head, so awaitOldest waits on the earliest queued write.
   */
  public final ArrayDeque pending = new ArrayDeque<>();
  public final CleanupTask closer;
  public volatile boolean closed = false;

  public java.io.Closeable channel;
  public AsyncWriter writer;

  public AsyncOutputStream(java.io.Closeable channel, AsyncWriter writer,
                          int length, long c, CleanupTask onClose) {
    this.channel = channel;
    this.writer = writer;
    this.closer = onClose;
    this.buffer = new RingBufferStream(length, c);
  }

  public final void awaitOldest() throws IOException {
    // The future leaves the queue before the wait, so a failed or timed-out write is dropped
    // rather than retried. An empty queue returns at once.
    Future f = (Future) pending.poll();
    if (f != null) {
      try {
        f.get(30L,
          TimeUnit.SECONDS);
      } catch (InterruptedException |
               ExecutionException
               | TimeoutException e) {
        throw new IOException("Write failed or timed out", e);
      }
    }
  }

  @Override
  public final void close() {
    // The closed flag lets close run only once. A second call returns before the channel is closed
    // again or the closer task runs again.
    if (closed) {
      return;
    }
    closed = true;
    try {
      buffer.source = null;
    } catch (Throwable e) {
      log.error("Error during close", e);
    }
    java.io.Closeable c = channel;
    if (c != null) {
      IoUtils.closeQuietly(c);
    }
    channel = null;
    writer = null;
    log.debug(
      "Closed, total {} bytes written", buffer.size);
    closer.execute();
  }

  @Override
  public final void flush() throws IOException {
    if (closed) {
      ErrorThrower.throwIoMessage("Stream is closed");
      return;
    }
    if (!buffer.isEmpty()) {
      return;
    }
    // keep at most 8 writes in flight
    while (pending.size() >= 8) {
      awaitOldest();
    }
    pending.add(writer.writeFrom(buffer));
  }

  @Override
  public final void write(byte[] b, int length, int boolVal)
      throws IOException {
    if (closed) {
      ErrorThrower.throwIoMessage("Stream is closed");
      return;
    }
    while (boolVal > 0) {
      // Chunks are capped at the ring's capacity. With a 1024-byte ring, a 2500-byte write goes in
      // as 1024, 1024 and 452 bytes.
      int written =
        Math.min(boolVal,
          ((byte[]) ((RingBuffer) buffer.source).data)
            .length);
      // Flushes and, if that frees no room, waits on the oldest pending write, repeating until the
      // chunk fits.
      while (buffer.wouldOverflow(written)) {
        flush();
        if (buffer.wouldOverflow(written)) {
          awaitOldest();
        }
      }
      RingBuffer ring = (RingBuffer) buffer.source;
      synchronized (ring) {
        if (b.length - length < written) {
          throw new IllegalArgumentException("Bytes to write do not exist in source");
        }
        byte[] data = (byte[]) ring.data;
        if (written > data.length - ring.size) {
          throw new IndexOutOfBoundsException("Size of bytes to be written is greater than available buffer space");
        }
        int pos = ring.writePos;
        // For example, with a 1024-byte ring, writePos 1000 and a 100-byte chunk, 24 bytes land at
        // 1000 to 1023 and 76 at 0 to 75, and writePos becomes 1100 % 1024 = 76.
        if (pos + written <= data.length) {
          System.arraycopy(b, length, data, pos, written);
        } else {
          // wrap around the end of the ring
          int first = data.length - pos;
          System.arraycopy(b, length, data, pos, first);
          System.arraycopy(b, length + first, data, 0, written - first);
        }
        ring.writePos = (ring.writePos + written) % ((byte[]) ring.data).length;
        ring.size += written;
        length += written;
        boolVal -= written;
      }
    }
  }

  @Override
  public final void write(int b) throws IOException {
    if (closed) {
      ErrorThrower.throwIoMessage("Stream is closed");
      return;
    }
    if (buffer.isFull()) {
      flush();
    }
    if (buffer.isFull()) {
      awaitOldest();
    }
    RingBuffer ring = (RingBuffer) buffer.source;
    synchronized (ring) {
      int size = ring.size;
      byte[] data = (byte[]) ring.data;
      if (size >= data.length) {
        throw new IndexOutOfBoundsException("Buffer is full");
      }
      int pos = ring.writePos;
      data[pos] = (byte) b;
      ring.writePos = (pos + 1) % data.length;
      size++;
      ring.size = size;
    }
  }

  @Override
  public final void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }
}
