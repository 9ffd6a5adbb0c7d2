package libs;

import java.io.IOException;
import java.io.Reader;

public class PushbackLineReader extends Reader {
   public char[] buffer;
   public int count;
   public int markLimit;
   public int markPosition;
   public boolean markSkipLf;
   public int position;
   public boolean skipLf;
   public Reader source;

   public PushbackLineReader(Reader source) {
      this(source, 8192);
   }

   public PushbackLineReader(Reader source, int size) {
      super(source);
      this.markPosition = -1;
      this.markLimit = 0;
      this.skipLf = false;
      this.markSkipLf = false;
      if (size <= 0) {
         ErrorThrower.throwIllegalArgumentMessage("Buffer size <= 0");
         throw null;
      } else {
         this.source = source;
         this.buffer = new char[size];
         this.count = 0;
         this.position = 0;
      }
   }

   @Override
   public void close() throws IOException {
      synchronized (this.lock) {
         Reader reader = this.source;
         if (reader != null) {
            try {
               reader.close();
            } finally {
               this.source = null;
               this.buffer = null;
            }
         }
      }
   }

   public final void ensureOpen() {
      if (this.source == null) {
         ErrorThrower.throwIoMessage("Stream closed");
      }

   }

   // Refills the buffer, keeping the marked part while it is within the read-ahead limit.
   public final void fill() {
      try {
         int mark = this.markPosition;
         int offset = 0;
         if (mark > -1) {
            int delta = this.position - mark;
            int limit = this.markLimit;
            if (delta >= limit) {
               this.markPosition = -2;
               this.markLimit = 0;
            } else {
               char[] current = this.buffer;
               if (limit <= current.length) {
                  System.arraycopy(current, mark, current, 0, delta);
                  this.markPosition = 0;
               } else {
                  int doubled = current.length * 2;
                  char[] grown = new char[doubled <= limit ? doubled : limit];
                  System.arraycopy(current, mark, grown, 0, delta);
                  this.buffer = grown;
                  this.markPosition = 0;
               }

               this.count = delta;
               this.position = delta;
               offset = delta;
            }
         }

         int read;
         do {
            Reader reader = this.source;
            char[] target = this.buffer;
            read = reader.read(target, offset, target.length - offset);
         } while (read == 0);

         if (read > 0) {
            this.count = read + offset;
            this.position = offset;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final int readInto(char[] target, int offset, int length) throws IOException {
      if (this.position >= this.count) {
         if (length >= this.buffer.length && this.markPosition <= -1 && !this.skipLf) {
            return this.source.read(target, offset, length);
         }

         this.fill();
      }

      int pos = this.position;
      int end = this.count;
      if (pos < end) {
         if (this.skipLf) {
            this.skipLf = false;
            if (this.buffer[pos] == '\n') {
               pos++;
               this.position = pos;
               if (pos >= end) {
                  this.fill();
               }

               pos = this.position;
               end = this.count;
               if (pos >= end) {
                  return -1;
               }
            }
         }

         int copied = Math.min(length, end - pos);
         System.arraycopy(this.buffer, this.position, target, offset, copied);
         this.position += copied;
         return copied;
      }

      return -1;
   }

   @Override
   public final void mark(int readAheadLimit) {
      if (readAheadLimit < 0) {
         ErrorThrower.throwIllegalArgumentMessage("Read-ahead limit < 0");
      } else {
         synchronized (this.lock) {
            this.ensureOpen();
            this.markLimit = readAheadLimit;
            this.markPosition = this.position;
            this.markSkipLf = this.skipLf;
         }
      }
   }

   @Override
   public final boolean markSupported() {
      return true;
   }

   @Override
   public int read() {
      synchronized (this.lock) {
         this.ensureOpen();
         int pos;
         while (true) {
            pos = this.position;
            if (pos >= this.count) {
               this.fill();
               pos = this.position;
               if (pos >= this.count) {
                  return -1;
               }
            }

            if (!this.skipLf) {
               break;
            }

            this.skipLf = false;
            if (this.buffer[pos] != '\n') {
               break;
            }

            pos++;
            this.position = pos;
         }

         char[] chars = this.buffer;
         this.position = pos + 1;
         return chars[pos];
      }
   }

   @Override
   public int read(char[] target, int offset, int length) throws IOException {
      synchronized (this.lock) {
         this.ensureOpen();
         if (offset >= 0 && offset <= target.length && length >= 0) {
            int end = offset + length;
            if (end <= target.length && end >= 0) {
               if (length == 0) {
                  return 0;
               }

               int total = this.readInto(target, offset, length);
               if (total <= 0) {
                  return total;
               }

               while (total < length && this.source.ready()) {
                  int read = this.readInto(target, offset + total, length - total);
                  if (read <= 0) {
                     break;
                  }

                  total += read;
               }

               return total;
            }
         }

         throw new IndexOutOfBoundsException();
      }
   }

   @Override
   public final boolean ready() throws IOException {
      boolean ready;
      synchronized (this.lock) {
         this.ensureOpen();
         ready = false;
         if (this.skipLf) {
            if (this.position >= this.count && this.source.ready()) {
               this.fill();
            }

            int pos = this.position;
            if (pos < this.count) {
               if (this.buffer[pos] == '\n') {
                  this.position = pos + 1;
               }

               this.skipLf = false;
            }
         }

         if (this.position < this.count || this.source.ready()) {
            ready = true;
         }
      }

      return ready;
   }

   @Override
   public final void reset() {
      try {
         synchronized (this.lock) {
            this.ensureOpen();
            int mark = this.markPosition;
            if (mark < 0) {
               String message;
               if (mark == -2) {
                  message = "Mark invalid";
               } else {
                  message = "Stream not marked";
               }

               throw new IOException(message);
            }

            this.position = mark;
            this.skipLf = this.markSkipLf;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final long skip(long n) {
      long left = 0L;
      if (n >= 0L) {
         synchronized (this.lock) {
            this.ensureOpen();
            long remaining = n;
            while (true) {
               if (remaining > 0L) {
                  if (this.position >= this.count) {
                     this.fill();
                  }

                  int pos = this.position;
                  int end = this.count;
                  if (pos < end) {
                     if (this.skipLf) {
                        this.skipLf = false;
                        if (this.buffer[pos] == '\n') {
                           pos++;
                           this.position = pos;
                        }
                     }

                     long available = end - pos;
                     if (remaining <= available) {
                        this.position = (int)(pos + remaining);
                        break;
                     }

                     remaining -= available;
                     this.position = end;
                     continue;
                  }
               }

               left = remaining;
               break;
            }

            return n - left;
         }
      } else {
         ErrorThrower.throwIllegalArgumentMessage("skip value is negative");
         return 0L;
      }
   }

   public String readLine() {
      synchronized (this.lock) {
         this.ensureOpen();
         boolean omitLf = this.skipLf;
         StringBuffer line = null;

         while (true) {
            if (this.position >= this.count) {
               this.fill();
            }

            int pos = this.position;
            if (pos >= this.count) {
               if (line != null && line.length() > 0) {
                  return line.toString();
               }

               return null;
            }

            if (omitLf && this.buffer[pos] == '\n') {
               pos++;
               this.position = pos;
            }

            omitLf = false;
            this.skipLf = false;
            char last = '\u0000';
            boolean endOfLine;
            while (true) {
               if (pos >= this.count) {
                  endOfLine = false;
                  break;
               }

               last = this.buffer[pos];
               if (last == '\n' || last == '\r') {
                  endOfLine = true;
                  break;
               }

               pos++;
            }

            int start = this.position;
            this.position = pos;
            if (endOfLine) {
               String result;
               if (line == null) {
                  result = new String(this.buffer, start, pos - start);
               } else {
                  result = line.append(this.buffer, start, pos - start).toString();
               }

               this.position++;
               if (last == '\r') {
                  this.skipLf = true;
               }

               return result;
            }

            if (line == null) {
               line = new StringBuffer(80);
            }

            line.append(this.buffer, start, pos - start);
         }
      }
   }

   // Throws a checked exception from a method that does not declare it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
