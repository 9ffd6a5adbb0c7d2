/*
 * Writes synchronously into the FileNode behind an open handle, starting at startPosition.
 * position advances by each write's length, so flush has nothing to do. close truncates the file
 * at the last written position and then flushes the node, once only. On a read-only archive, both
 * write paths throw an IOException instead of writing.
 */
package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class RemoteFileOutputStream extends OutputStream {


  public final OpenFileRef handle;
  public final long startOffset;
  public ByteBuffer wrappedBuffer;
  public long position;

  /**
   * Reused by write(int), so single-byte writes allocate nothing.
   */
  public final ByteBuffer singleByteBuffer = ByteBuffer.allocate(1);
  public final int flags;

  /**
   * Set before truncation, so a repeated close returns early even if the first close throws.
   */
  public volatile boolean closed;

  public RemoteFileOutputStream(final OpenFileRef handle, final long startOffset,
                         final long startPosition, final int flags) {
    this.handle = handle;
    this.startOffset = startOffset;
    this.position = startPosition;
    this.flags = flags;
  }


  @Override
  public final void close() {
    if (closed) {
      return;
    }
    closed = true;
    ((FileNode) ((ErrorReporter2) handle.target).node).truncate(position);
    ((FileNode) ((ErrorReporter2) handle.target).node).flush();
  }


  @Override
  public final void flush() {
    // Nothing to flush because we're synchronously writing everything in
    // write(byte[], int, int)
  }


  @Override
  public final void write(final byte[] b, final int off, final int len) throws IOException {
    final ErrorReporter2 fs = (ErrorReporter2) handle.target;
    // On a read-only file system the write throws IOException, and nothing is written and position
    // is unchanged.
    if (!((ArchiveHandle) fs.handle).isReadOnly()) {
      ByteBuffer _wrappedBuffer_ = wrappedBuffer;
      // The wrapper is rebuilt only when the caller passes a different array; the same array keeps
      // its wrapper.
      if (_wrappedBuffer_ == null || _wrappedBuffer_.array() != b) {
        wrappedBuffer = ByteBuffer.wrap(b);
      }
      ((Buffer) wrappedBuffer).clear();
      ((Buffer) wrappedBuffer).position(off);
      ((Buffer) wrappedBuffer).limit(off + len);
      ((FileNode) fs.node).transferTo(position, wrappedBuffer, startOffset, flags);
      // Advances by the requested length, so the next write and close's truncation start after
      // these bytes.
      position += len;
    } else {
      ErrorThrower.throwIoMessage("Busy!");
    }
  }


  @Override
  public final void write(final byte[] b) throws IOException {
    write(b, 0, b.length);
  }


  @Override
  public final void write(final int b) throws IOException {
    final var fs = (ErrorReporter2) handle.target;
    if (!((ArchiveHandle) fs.handle).isReadOnly()) {
      // Clear, put, then flip leave exactly one readable byte for transferTo.
      final ByteBuffer _singleByteBuffer_ = singleByteBuffer;
      ((Buffer) _singleByteBuffer_).clear();
      _singleByteBuffer_.put((byte) b);
      ((Buffer) _singleByteBuffer_).flip();
      ((FileNode) fs.node).transferTo(position, singleByteBuffer, startOffset, flags);
      position++;
    } else {
      ErrorThrower.throwIoMessage("Busy!");
    }
  }
}
