/*
 * Opens a BoundedStream over a FileEntry7, with the kind byte given at construction choosing how.
 * Every kind reports the source's size. Kinds 1 and 3 read from the start whatever offset is asked
 * for, and kind 3 stamps the stream with the current time instead of the source's lastModified.
 */
package libs;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.activities.TextEditorActivity;

import java.io.InputStream;

public final class StreamOpener implements KeyLookup {
   public final byte kind;
   public final FileEntry7 source;

   public StreamOpener(FileEntry7 source, byte kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final BoundedStream lookup(long offset) {
      byte kind = this.kind;
      FileEntry7 source = this.source;
      // Kinds 0, 2 and 4, and any other value, behave the same: they open at the requested offset
      // and pass the source's size and lastModified.
      switch (kind) {
         case 0: {
            int state = CodeEditorActivity.DEFAULT_STATE;
            InputStream stream = source.openStream(offset);
            long size = source.size;
            long lastModified = source.lastModified;
            return new BoundedStream(stream, size, lastModified);
         }
         case 1: {
            // Kind 1 ignores offset and opens at position 0, keeping the source's size and
            // lastModified.
            InputStream stream = source.openStream(0L);
            long size = source.size;
            long lastModified = source.lastModified;
            return new BoundedStream(stream, size, lastModified);
         }
         case 2: {
            InputStream stream = source.openStream(offset);
            long size = source.size;
            long lastModified = source.lastModified;
            return new BoundedStream(stream, size, lastModified);
         }
         case 3: {
            int flag = SQLiteEditorActivity.MODE_DEFAULT;
            InputStream stream = source.openStream(0L);
            long size = source.size;
            // Kind 3 also ignores offset and uses the time of this call as the timestamp, so two
            // lookups can report different times for the same source.
            long currentTimeMillis = java.lang.System.currentTimeMillis();
            return new BoundedStream(stream, size, currentTimeMillis);
         }
         case 4: {
            InputStream stream = source.openStream(offset);
            long size = source.size;
            long lastModified = source.lastModified;
            return new BoundedStream(stream, size, lastModified);
         }
         default: {
            int zero = TextEditorActivity.ZERO;
            InputStream stream = source.openStream(offset);
            long size = source.size;
            long lastModified = source.lastModified;
            return new BoundedStream(stream, size, lastModified);
         }
      }
   }
}
