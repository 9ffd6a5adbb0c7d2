/*
 * Presents a FileChannel over a caller-supplied descriptor, delegating every operation to one
 * inner channel. Mode "r" wraps the descriptor in a FileInputStream. Other modes open a
 * RandomAccessFile on a temporary cache file, put the given descriptor in its place, close the
 * temporary descriptor and delete the file. Closing shuts the inner channel and whichever stream
 * or file was opened.
 */
package libs;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * FileChannel over an existing descriptor. Read and write errors are logged and thrown, and size
 * falls back to the given value.
 */
public final class FileChannelWrapper extends FileChannel {
   /**
    * Inner channel that every operation is delegated to.
    */
   public final FileChannel channel;
   public FileInputStream input;
   public RandomAccessFile file;
   public final long fallbackSize;

   public FileChannelWrapper(FileDescriptor fd, String mode, long size) throws FileNotFoundException {
      this.fallbackSize = size;
      // Mode "r" matches in any case. Other modes go to RandomAccessFile, which accepts only "rw",
      // "rws" and "rwd" and throws IllegalArgumentException otherwise.
      if ("r".equalsIgnoreCase(mode)) {
         this.input = new FileInputStream(fd);
         this.channel = this.input.getChannel();
      } else {
         // The temporary file exists only to get a RandomAccessFile in the requested mode; its
         // descriptor is kept so it can be closed after the swap.
         java.io.File tmp = new java.io.File(StorageUtils.getCacheDir(), "ch-" + System.currentTimeMillis());
         SdFileSystem.prepareFile(tmp);
         this.file = new RandomAccessFile(tmp, mode);
         FileDescriptor tmpFd;
         try {
            tmpFd = this.file.getFD();
         } catch (IOException e) {
            tmpFd = null;
         }
         // swap the descriptor of the temporary file for the given one
         ByteOrder2.setFieldValue(ByteOrder2.findField(this.file.getClass(), "fd"), this.file, fd);
         // Errors from closing the temporary descriptor are ignored, and the file is deleted in
         // either case.
         if (tmpFd != null) {
            try {
               android.system.Os.close(tmpFd);
            } catch (Exception ignored) {
            }
         }
         tmp.delete();
         // getChannel is called after the swap, so the channel works on the given descriptor and
         // not the deleted temporary file.
         this.channel = this.file.getChannel();
      }
   }

   /**
    * Positioning, locking, mapping and transfers pass straight through without logging.
    */
   public final long transferTo(long position, long count, WritableByteChannel target) throws IOException {
      return this.channel.transferTo(position, count, target);
   }

   public final MappedByteBuffer map(java.nio.channels.FileChannel.MapMode mode, long position, long size) throws IOException {
      return this.channel.map(mode, position, size);
   }

   /**
    * Closes the inner channel first, ignoring any failure, then the stream and the file; in read
    * mode file is null, and in other modes input is null.
    */
   public final void implCloseChannel() {
      if (this.channel != null && this.channel.isOpen()) {
         try {
            this.channel.close();
         } catch (Throwable ignored) {
         }
      }

      IoUtils.closeQuietly(this.input);
      IoUtils.closeQuietly(this.file);
   }

   public final FileChannel truncate(long size) throws IOException {
      return this.channel.truncate(size);
   }

   public final FileChannel position(long newPosition) throws IOException {
      return this.channel.position(newPosition);
   }

   public final long transferFrom(ReadableByteChannel src, long position, long count) throws IOException {
      return this.channel.transferFrom(src, position, count);
   }

   public final void force(boolean metaData) throws IOException {
      this.channel.force(metaData);
   }

   public final FileLock tryLock(long position, long size, boolean shared) throws IOException {
      // The range and shared arguments are passed on to the underlying channel.
      return this.channel.tryLock(position, size, shared);
   }

   /**
    * Only the read and write methods log; each failure is logged under the FiCHANNEL tag and
    * rethrown unchanged.
    */
   public final long write(ByteBuffer[] src, int offset, int length) throws IOException {
      try {
         return this.channel.write(src, offset, length);
      } catch (IOException e) {
         AppLogger.i("FiCHANNEL", StringUtils2.describeMessage(e));
         throw e;
      }
   }

   public final long read(ByteBuffer[] src, int offset, int length) throws IOException {
      try {
         return this.channel.read(src, offset, length);
      } catch (IOException e) {
         AppLogger.i("FiCHANNEL", StringUtils2.describeMessage(e));
         throw e;
      }
   }

   public final int write(ByteBuffer src) throws IOException {
      try {
         return this.channel.write(src);
      } catch (IOException e) {
         AppLogger.i("FiCHANNEL", StringUtils2.describeMessage(e));
         throw e;
      }
   }

   public final int read(ByteBuffer src) throws IOException {
      try {
         return this.channel.read(src);
      } catch (IOException e) {
         AppLogger.i("FiCHANNEL", StringUtils2.describeMessage(e));
         throw e;
      }
   }

   public final FileLock lock(long position, long size, boolean shared) throws IOException {
      return this.channel.lock(position, size, shared);
   }

   public final int read(ByteBuffer dst, long position) throws IOException {
      try {
         return this.channel.read(dst, position);
      } catch (IOException e) {
         AppLogger.i("FiCHANNEL", StringUtils2.describeMessage(e));
         throw e;
      }
   }

   public final int write(ByteBuffer src, long position) throws IOException {
      try {
         return this.channel.write(src, position);
      } catch (IOException e) {
         AppLogger.i("FiCHANNEL", StringUtils2.describeMessage(e));
         throw e;
      }
   }

   public final long position() throws IOException {
      return this.channel.position();
   }

   /**
    * Catches any Throwable, such as ClosedChannelException after close, not just IOException.
    */
   public final long size() {
      try {
         return this.channel.size();
      } catch (Throwable e) {
         return this.fallbackSize;
      }
   }
}
