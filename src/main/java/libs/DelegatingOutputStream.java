/*
 * Adapts one of several byte sinks to OutputStream, chosen by kind: 0 a GrowableByteStream, 1 a
 * DefaultSource, 2 a BufferedStream, and for writes any other value a RandomAccessFile. Each
 * method casts target to the type for its kind, so a mismatched pair fails with ClassCastException
 * on first use. Failures from targets leave write and close through rethrow, unwrapped and
 * undeclared.
 */
package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class DelegatingOutputStream extends OutputStream {
   public final byte kind;
   public final Object target;


   public DelegatingOutputStream(Object target, byte kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void close() {
      try {
         byte kind = this.kind;
         Object target = this.target;
         switch(kind) {
         // Closing kind 0 only flushes; the GrowableByteStream itself is not closed.
         case 0:
            ((GrowableByteStream)target).flush();
            return;
         case 3:
            ((RandomAccessFile)target).close();
            return;
         // Kinds 1, 2 and any above 3 reach OutputStream.close, which does nothing, so their
         // targets stay open.
         default:
            super.close();
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   @Override
   public void flush() throws IOException {
      byte kind = this.kind;
      Object target = this.target;
      switch(kind) {
      case 0:
         ((GrowableByteStream)target).flush();
         return;
      // Only kind 0 forwards flush; every other kind uses the no-op OutputStream.flush.
      default:
         super.flush();
      }
   }

   @Override
   public final void write(int value) {
      try {
         byte kind = this.kind;
         Object target = this.target;
         switch(kind) {
         case 0:
            ((GrowableByteStream)target).write(value);
            return;
         case 1:
            byte sourceByte = (byte)value;
            ((DefaultSource)target).write(sourceByte);
            return;
         case 2:
            byte streamByte = (byte)value;
            ((BufferedStream)target).updateByte(streamByte);
            return;
         // Any kind above 2 lands here; close above closes the file only for kind 3.
         default:
            ((RandomAccessFile)target).write(value);
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   @Override
   public final void write(byte[] buffer, int offset, int length) {
      try {
         byte kind = this.kind;
         Object target = this.target;
         switch(kind) {
         case 0:
            ((GrowableByteStream)target).write(buffer, offset, length);
            return;
         case 1:
            ((DefaultSource)target).update(buffer, offset, length);
            return;
         case 2:
            ((BufferedStream)target).update(buffer, offset, length);
            return;
         default:
            ((RandomAccessFile)target).write(buffer, offset, length);
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at each call site, so no throws clause is demanded, and
      // the erased cast lets the original checked exception pass unchanged.
      throw (T) thrown;
   }
}
