/*
 * Reads one archive entry's bytes from a source stream up to a fixed length, decrypting each chunk
 * in place and advancing position. In a split archive, a short read closes the current part and
 * continues in the next one. Once the data ends, an AES decrypter is given the ten bytes that
 * follow as its authentication bytes. Single-byte reads of encrypted entries go through a 16-byte
 * block buffer.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;

public class EncryptedEntryStream extends InputStream {
   public InputStream source;
   public final EntryStreamOpener entry;
   public final long length;
   public long position;
   public final ByteTransform decrypter;
   public boolean encrypted = false;
   public final byte[] singleByte = new byte[1];
   public final byte[] blockBuffer = new byte[16];
   /**
    * Index of the next byte to hand out from blockBuffer. 0 means nothing is buffered yet and 16
    * means the buffer is used up.
    */
   public int blockPos = 0;

   public EncryptedEntryStream(InputStream is, long decompressedSize, EntryStreamOpener entry) {
      this.source = is;
      this.entry = entry;
      this.decrypter = (ByteTransform) entry.decrypter;
      this.position = 0L;
      this.length = decompressedSize;
      ArchiveEntry aobj = entry.entry;
      // Only entries marked encrypted with method 99 use the block buffer in read(). The decrypter
      // itself runs whenever it is non-null.
      this.encrypted = aobj.isEncrypted && aobj.encryptionMethod == 99;
   }

   @Override
   public int available() {
      long amount = this.length - this.position;
      // Caps the remaining count at Integer.MAX_VALUE because available() returns an int.
      return amount > 2147483647L ? Integer.MAX_VALUE : (int)amount;
   }

   @Override
   public void close() throws IOException {
      this.source.close();
   }

   public final void readAuthTrailer() throws IOException {
      if (this.encrypted && this.decrypter != null && decrypter instanceof AesDecrypter) {
         AesDecrypter aes = (AesDecrypter)decrypter;
         // Runs only while authBytes is null, so the trailer is read at most once per decrypter.
         if (aes.authBytes == null) {
            byte[] b = new byte[10];
            int count = this.source.read(b);
            EntryStreamOpener entry = this.entry;
            // A short trailer read is an error in a single-file archive. In a split archive, the
            // remaining bytes come from the start of the next part.
            if (count != b.length) {
               if (!(entry.info).split) {
                  ErrorThrower.throwIoMessage("Error occurred while reading stored AES authentication bytes");
                  return;
               }

               // the trailer continues in the next part of a split archive
               this.source.close();
               int num = entry.partIndex;
               String name = entry.partName(num);
               ++entry.partIndex;
               this.source = entry.reader.open(0L, name);
               // A -1 from the exhausted part counts as zero bytes read, so filling starts at
               // index 0.
               if (count < 0) {
                  count = 0;
               }
               this.source.read(b, count, b.length - count);
            }

            ((AesDecrypter)entry.decrypter).authBytes = b;
         }
      }
   }

   public EntryStreamOpener getEntryInfo() {
      return this.entry;
   }

   @Override
   public int read(byte[] bs, int off, int len) throws IOException {
      if (this.position >= this.length) {
         return -1;
      } else if (len > this.length - this.position) {
         len = (int)(this.length - this.position);
         if (len == 0) {
            this.readAuthTrailer();
            return -1;
         }
      }

      // AES data is decrypted in 16-byte blocks, except for the last read
      boolean toRead = this.entry.decrypter instanceof AesDecrypter && this.position + len < this.length;
      if (toRead) {
         // Except on the final read, len is rounded down to a multiple of 16 (for example, 100
         // becomes 96) so each decrypt call covers whole blocks.
         int remainder = len % 16;
         if (remainder != 0) {
            len -= remainder;
         }
      }

      int count = 0;

      synchronized (this.source) {
         count = this.source.read(bs, off, len);
         // A short read in a split archive means the current part ended. The rest of the request
         // is read from the next part into the same array, just after the bytes already read.
         if (count < len && (this.entry.info).split) {
            this.source.close();
            int num = this.entry.partIndex;
            String name = this.entry.partName(num);
            ++this.entry.partIndex;
            this.source = this.entry.reader.open(0L, name);
            if (count < 0) {
               count = 0;
            }

            int count2 = this.source.read(bs, off + count, len - count);
            if (count2 > 0) {
               count += count2;
            }
         }
      }

      if (count > 0) {
         if (this.decrypter != null) {
            try {
               // Decrypts exactly the bytes just read, in place, before position advances; a
               // CheckException is turned into an IOException.
               this.decrypter.transform(off, count, bs);
            } catch (CheckException e) {
               ErrorThrower.throwIoMessage(e.getMessage());
               return 0;
            }
         }

         this.position += count;
      }

      if (this.position >= this.length) {
         this.readAuthTrailer();
      }

      return count;
   }

   @Override
   public long skip(long amount) throws IOException {
      // Skip reads and discards bytes, capped at the bytes remaining, so the source and the
      // decrypter advance with position.
      if (amount < 0L) {
         ErrorThrower.throwIllegalArgument();
         return 0L;
      } else {
         if (amount > this.length - this.position) {
            amount = this.length - this.position;
         }

         long skipped = 0L;
         while (skipped < amount && this.read() != -1) {
            ++skipped;
         }
         return skipped;
      }
   }

   @Override
   public int read(byte[] bs) throws IOException {
      return this.read(bs, 0, bs.length);
   }

   @Override
   public int read() throws IOException {
      if (this.encrypted && this.blockPos > 0 && this.blockPos < 16) {
         byte b = this.blockBuffer[this.blockPos++];
         return b & 255;
      }

      if (this.position < this.length) {
         if (this.encrypted) {
            int idx = this.blockPos;
            // A refill reads 16 bytes through read(byte[]), and since 16 is a multiple of 16 no
            // rounding shortens it.
            if (this.blockPos == 0 || this.blockPos == 16) {
               int n = this.read(this.blockBuffer);
               if (n <= 0) {
                  return -1;
               }

               // A short final block of n bytes is moved to the end of the buffer so serving still
               // stops at index 16. With n = 5, the bytes sit at 11 to 15 and blockPos starts at
               // 11.
               idx = 16 - n;
               System.arraycopy(this.blockBuffer, 0, this.blockBuffer, idx, n);
               this.blockPos = idx;
            }

            ++this.blockPos;
            byte b = this.blockBuffer[idx];
            return b & 255;
         } else {
            int count = 1;
            // Unencrypted entries read one byte through the array path, so decryption, split
            // handling and position updates still apply.
            if (this.read(this.singleByte, 0, count) == -1) {
               return -1;
            } else {
               byte b = this.singleByte[0];
               return b & 255;
            }
         }
      } else {
         return -1;
      }
   }
}
