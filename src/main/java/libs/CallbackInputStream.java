/*
 * Wraps an InputStream and passes reads, skips, marks and available calls straight to it, adding a
 * one-time close hook. The first close sets the closed flag, runs the optional IntegrityCheckTask,
 * and then closes the wrapped stream. Failures in reset are rethrown unchanged and without a
 * checked declaration.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;

public class CallbackInputStream extends InputStream {
   /**
    * Volatile, so a close on one thread is seen by other threads; it stops onDone from running a
    * second time.
    */
   public volatile boolean closed;
   public java.lang.String encoding;
   public IntegrityCheckTask onDone;
   public long bytesRead;
   public long bytesLimit;
   public java.lang.String label;
   public java.lang.String userAgent;
   /**
    * Only mark and reset check this for null; the other delegating methods call it directly.
    */
   public volatile InputStream stream;
   /** The file's own details (FileEntry7 info and extras), carried along with its stream. */
   public Object info, extras;
   /** The stream's whole length when known, -1 otherwise. */
   public long length = -1L;

   public CallbackInputStream(InputStream stream) {
      this.stream = stream;
   }

   public CallbackInputStream(InputStream stream, IntegrityCheckTask onDone) {
      this.stream = stream;
      this.onDone = onDone;
   }

   public int available() throws IOException {
      return this.stream.available();
   }

   public void close() throws IOException {
      if (!this.closed) {
         InputStream source = this.stream;
         this.closed = true;
         // The callback runs before the wrapped stream is closed, so it still sees the source
         // open.
         if (this.onDone != null) {
            this.onDone.run();
         }

         if (source != null) {
            // Any error from closing the source is ignored, so this step never throws.
            try {
               source.close();
            } catch (Throwable ignored) {
            }
         }
      }

   }

   public void mark(int readLimit) {
      InputStream source = this.stream;
      if (source != null) {
         source.mark(readLimit);
      }

   }

   public boolean markSupported() {
      return this.stream.markSupported();
   }

   public int read() throws IOException {
      return this.stream.read();
   }

   public int read(byte[] buffer) throws IOException {
      // Routes through the three-argument overload, so a subclass that overrides that one also
      // covers this form.
      return this.read(buffer, 0, buffer.length);
   }

   public int read(byte[] buffer, int offset, int length) throws IOException {
      return this.stream.read(buffer, offset, length);
   }

   public void reset() throws IOException {
      try {
         InputStream source = this.stream;
         if (source != null) {
            source.reset();
         } else {
            // With no wrapped stream, reset reports "Stream closed" rather than delegating.
            ErrorThrower.throwIoMessage("Stream closed");
         }
      } catch (Throwable e) {
         // Checked or unchecked, the caught throwable leaves as the same object.
         throw sneakyThrow(e);
      }
   }

   public long skip(long count) throws IOException {
      return this.stream.skip(count);
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable is thrown. The
      // RuntimeException return type only lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }
}
