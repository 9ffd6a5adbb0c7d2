/*
 * Represents a stored entry whose settings are kept as key=value lines in content and read through
 * a Properties object that is parsed on first use and cached. setProperty rewrites the content
 * text and drops the cache, so the next read parses the new text. Entries order and compare equal
 * by the string form of source. The static helpers fetch the entry of type 14 for a key from
 * AppImpl.zipHelper, change its free or total properties and write it back with updateEntry.
 */
package libs;

import android.text.TextUtils;

import com.fenbemex.AppImpl;

import java.io.InputStreamReader;
import java.util.Properties;

public final class FileEntry9 implements Comparable {
   public int type;
   public int flags;
   public ErrorReporter2 source;
   public String label;
   public String mode;
   public String shared;
   public String content;
   public int extra;
   public Properties properties;

   public FileEntry9(int type, int flags, String source, String label, String mode, String shared, String content, int extra) {
      this.type = type;
      this.flags = flags;
      this.source = new ErrorReporter2(source);
      this.label = label;
      this.mode = mode;
      this.shared = shared;
      this.content = content;
      this.properties = null;
      this.extra = extra;
   }

   public final boolean isFolder() {
      return this.source != null && "*fldr*".equals(this.mode) ? isTimestampName(this.source.toString()) : false;
   }

   /** Whether the entry's properties flag the key on: a history entry saved as a file holds "file=1" (UriDatabase.addFileEntries). */
   public final boolean hasScheme(String key) {
      return getBoolean(key);
   }

   /**
    * Adds a leading slash when it is missing, so "data/x" becomes "/data/x"; a missing or empty
    * value, or any failure (which is logged), gives "".
    */
   public final String getRemote() {
      String remote = "";

      try {
         remote = this.getProperty("remote");
         if (!StringUtils2.isEmpty(remote)) {
            if (remote.charAt(0) != '/') {
               remote = "/".concat(remote);
            }

            return remote;
         }

         remote = "";
      } catch (Throwable error) {
         AppLogger.infoTagged("BASE_REMOTE", "Remote: " + remote + "\n" + StringUtils.stackTraceOf(error));
         remote = "";
      }

      return remote;
   }

   /**
    * Tries encoding, then charset, trimming whichever is found; with neither set the result is
    * "UTF-8".
    */
   public final String getEncoding() {
      String encoding = this.getProperty("encoding");
      if (!StringUtils2.isEmpty(encoding)) {
         return encoding.trim();
      } else {
         encoding = this.getProperty("charset");
         return !StringUtils2.isEmpty(encoding) ? encoding.trim() : "UTF-8";
      }
   }

   public final boolean isShared() {
      // Only a folder whose shared field is exactly "1" counts.
      return this.isFolder() && "1".equals(this.shared);
   }

   public final String getProperty(String key) {
      Properties props = this.loadProperties();
      return props != null ? props.getProperty(key) : null;
   }

   public final String getPropertyOrDefault(String key, String def) {
      Properties props = this.loadProperties();
      return props != null ? props.getProperty(key, def) : null;
   }

   /**
    * A null from parseBoolean counts as false.
    */
   public final boolean getBoolean(String key) {
      Boolean b = this.parseBoolean(key);
      return b != null && b;
   }

   /**
    * Three-way result: a listed yes-word in any case, after trimming, gives true, any other text
    * gives false, and a missing or empty value gives null, except that keep_alive then defaults to
    * true.
    */
   public final Boolean parseBoolean(String key) {
      String bo = this.getPropertyOrDefault(key, null);
      if (!StringUtils2.isEmpty(bo)) {
         bo = bo.trim();
         if (!"1".equalsIgnoreCase(bo)
            && !"ok".equalsIgnoreCase(bo)
            && !"yes".equalsIgnoreCase(bo)
            && !"yeah".equalsIgnoreCase(bo)
            && !"true".equalsIgnoreCase(bo)
            && !"of course".equalsIgnoreCase(bo)
            && !"sure".equalsIgnoreCase(bo)
            && !"why not".equalsIgnoreCase(bo)
            && !"absolutely".equalsIgnoreCase(bo)) {
            return false;
         } else {
            return true;
         }
      } else {
         return "keep_alive".equals(key) ? true : null;
      }
   }

   public final String getLabel() {
      return this.label != null ? this.label : "";
   }

   /**
    * Requires non-null content. Example for key "a" and value "3": "a=1\nb=2" gains a newline, the
    * regex removes "a=1\n" to leave "b=2", and the new pair is added after it; clearing properties
    * forces a re-parse.
    */
   public final void setProperty(String key, String value) {
      String meta = this.content;
      if (!meta.endsWith("\n")) {
         meta += "\n";
      }

      // drop any existing line for this key before appending the new one
      meta = meta.replaceAll(key.concat("=(?:[^\n]*)\\n"), "").trim();
      if (!meta.endsWith("\n")) {
         meta += "\n";
      }

      meta = StringBuilders.join(meta, key, "=", value);
      if (meta.endsWith("\n")) {
         meta = StringBuilders.trimEnd(1, 0, meta);
      }

      this.content = meta;
      this.properties = null;
   }

   /**
    * Encodes content with Charsets.DEFAULT and loads it through a reader when DeviceInfo allows,
    * else from the byte stream, where Properties reads ISO 8859-1. Parse failures are swallowed,
    * and the possibly partial Properties stays cached until setProperty clears it.
    */
   public final Properties loadProperties() {
      if (this.properties == null) {
         this.properties = new Properties();

         try {
            ByteStream stream = new ByteStream(StringUtils2.getBytesOrNull(this.content, Charsets.DEFAULT));
            if (DeviceInfo.hasReaderSupport()) {
               InputStreamReader reader = new InputStreamReader(stream, Charsets.DEFAULT);

               try {
                  this.properties.load(reader);
               } finally {
                  IoUtils.closeQuietly(reader);
               }
            } else {
               try {
                  this.properties.load(stream);
               } finally {
                  IoUtils.closeQuietly(stream);
               }
            }
         } catch (Throwable ignored) {
         }
      }

      return this.properties;
   }

   public static boolean isTimestampName(String name) {
      return name != null && name.length() == 15 && name.startsWith("/*") && TextUtils.isDigitsOnly(name.substring(2));
   }

   public static void reportDiskUsage(long total, long avail, String meta) {
      FileEntry9 meta9 = AppImpl.zipHelper.getEntry(14, IoUtils.getKey(meta));
      if (meta9 != null) {
         // Stores avail as free: total 100 and avail 30 give free=30.
         meta9.setProperty("free", "" + avail);
         meta9.setProperty("total", "" + total);
         AppImpl.zipHelper.updateEntry(meta9);
      }
   }

   /**
    * another subtracts and otherwise the increase is added: free 100 and increase 30 give 70 or
    * 130. A missing or unparsable free starts from -1, giving -31 or 29.
    */
   public static void updateFreeSpace(String path, boolean another, long increase) {
      FileEntry9 meta9 = AppImpl.zipHelper.getEntry(14, IoUtils.getKey(path));
      if (meta9 != null) {
         long pre = AppUtils4.parseLongOr(-1L, meta9.getProperty("free"));
         meta9.setProperty("free", "" + (another ? pre - increase : pre + increase));
         AppImpl.zipHelper.updateEntry(meta9);
      }
   }

   @Override
   public final int compareTo(Object o) {
      // A null argument compares as 0; any other object that is not a FileEntry9 throws
      // ClassCastException.
      FileEntry9 meta = (FileEntry9)o;
      return meta != null ? this.source.toString().compareTo(meta.source.toString()) : 0;
   }

   @Override
   public final boolean equals(Object o) {
      return o instanceof FileEntry9 ? this.source.toString().equals(((FileEntry9)o).source.toString()) : false;
   }

   public FileEntry9() {
      // Defaults are type 0, flags 14, empty strings and extra 0.
      this(0, 14, "", "", "", "", "", 0);
   }
}
