/*
 * Streams bytes onto a session channel through a ChannelDataWriter that buffers payload in an
 * SshPacket. write splits data so no packet grows past settings.maxPacketSize, flush sends what is
 * buffered, and close sends the remainder followed by CHANNEL_EOF. An error handed to onItem is
 * kept and rethrown by write or flush once the stream is closed or the channel is no longer open.
 * Every mutating method is synchronized on the stream.
 */
package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.String;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChannelOutputStream extends OutputStream implements ItemListener {

  public final SessionChannel channel;
  public final RetryingAction settings;
  public final ServiceConfig transport;
  public final AtomicBoolean closed;
  public final ChannelDataWriter writer = new ChannelDataWriter(this);
  public final byte[] singleByte = new byte[1];
  /**
   * Rethrown only after the stream is closed or the channel is not open; while the channel is
   * open, writes proceed regardless.
   */
  public CodedIOException pendingException;

  public ChannelOutputStream(final SessionChannel channel, final ServiceConfig transport, final RetryingAction settings) {
    this.channel = channel;
    this.transport = transport;
    this.settings = settings;
    closed = new AtomicBoolean(false);
  }

  @Override
  public final synchronized void close()
      throws TransferException {
    // getAndSet makes close idempotent: only the first call sends the remaining data and the EOF.
    if (!closed.getAndSet(true)) {
      // Holding the channel lock keeps the open check, the final data and the EOF together
      // relative to other holders of the lock.
      final var lock = channel.lock;
      lock.lock();
      try {
        if (channel.isOpen()) {
        writer.writeAll(false);
        final var msg = new SshPacket(MessageType.CHANNEL_EOF);
        msg.writeInt(channel.recipient);
        transport.send(msg);
        }
      } finally {
        lock.unlock();
      }
    }
  }

  @Override
  public final synchronized void flush() throws IOException {
    if (!closed.get() && channel.isOpen()) {
      ChannelDataWriter _writer_ = writer;
      final var packet = (SshPacket) _writer_.bitmap;
      // Pending payload is the packet's write position minus the writer's height offset.
      final int p = packet.writePosition - _writer_.height;
      _writer_.writeBytes(true, p);
      return;
    }
    if (pendingException != null) {
      throw pendingException;
    }
    throw new TransferException("Stream closed");
  }

  @Override
  public final synchronized void onItem(final CodedIOException exception) {
    pendingException = exception;
  }

  @Override
  public final String toString() {
    return StringUtils.appendAll(channel.id, " >", new StringBuilder("< ChannelOutputStream for Channel #"));
  }

  @Override
  public final synchronized void write(final byte[] data, int offset, int length) throws IOException {
    if (!closed.get() && channel.isOpen()) {
      // chunk the data so that no packet exceeds the maximum packet size
      ChannelDataWriter encoder = this.writer;
      // Example with maxPacketSize 32768, 32000 bytes pending and 2000 to write: append 768, then
      // send the full packet (r is 0, so no input is consumed), then append the other 1232.
      while (length > 0) {
        final var p = (SshPacket) encoder.bitmap;
        final int o = p.writePosition - encoder.height;
        final int m = ((ChannelOutputStream) encoder.owner).settings.maxPacketSize;
        final int r;
        if (o >= m) {
            encoder.writeBytes(true, o);
            r = 0;
        } else {
            final int n = Math.min(length, m - o);
            p.setBuffer(offset, n, data);
            r = n;
        }
        offset += r;
        length -= r;
      }
      return;
    }
    // Closed or failed: rethrow the stored error
    if (pendingException != null) {
      throw pendingException;
    }
    throw new TransferException("Stream closed");
  }

  @Override
  public final synchronized void write(final int i) throws IOException {
    // Reuses the shared one-byte array; because both write methods are synchronized, concurrent
    // callers cannot overwrite it mid-call.
    singleByte[0] = (byte) i;
    write(singleByte, 0, 1);
  }
}
