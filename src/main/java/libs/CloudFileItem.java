/*
 * Wraps one file or folder entry read from one of several cloud-storage JSON layouts, with the
 * byte kind choosing both how the constructors read the JSON and how each getter maps the fields
 * back out. The fields are shared across layouts, so their meaning depends on kind: for kind 6,
 * and for items built by the first constructor, modifiedTime carries the byte size and size
 * carries the parsed date, and the getters swap them back. Callers must pass the kind that matches
 * the JSON, since every getter relies on it. Kinds without a case in a getter fall to its default
 * branch.
 */
package libs;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class CloudFileItem extends CloudItem2 {

   // selects which JSON layout this item was built from and how its fields are read
   public final byte kind;
   /**
    * Final, so every constructor branch assigns it; its meaning varies by kind, e.g. a normalized
    * path for kind 1 and the decimal fs_id for kind 2.
    */
   public final String id;
   public String path;
   public String hash;
   public String link;
   public long modifiedTime;
   public boolean directory;
   public long size;
   /**
    * Holds an AtomicBoolean share flag for most layouts, but the shared_folder_id string for
    * kind-6 folders, and stays null for kind-6 files; getFlags casts it according to kind.
    */
   public Serializable shared;

   /**
    * Reads the layout with id, name, size and modified keys; kind 5 differs from the default
    * branch only in parsing the date with GoogleDateFormats. shared is true when ownerOnly is
    * false or missing.
    */
   public CloudFileItem(JSONObject obj, boolean isDir, byte kind) {
      this.kind = kind;
      switch (kind) {
         default:
            this.id = obj.optString("id");
            this.path = obj.optString("name");
            this.hash = obj.optString("custom_name");
            // As in the kind-6 layout, modifiedTime holds the size and size holds the date.
            this.modifiedTime = obj.optLong("size");
            this.size = RestUtils.parseDate(obj.optString("modified"), DefaultDateFormats.format);
            this.directory = isDir;
            this.link = obj.optString("md5", "");
            obj.optString("downloadPage");
            this.shared = new AtomicBoolean(obj.optBoolean("ownerOnly") == false);
            return;
         case 5:
            this.id = obj.optString("id");
            this.path = obj.optString("name");
            this.hash = obj.optString("custom_name");
            this.modifiedTime = obj.optLong("size");
            this.size = RestUtils.parseDate(obj.optString("modified"), GoogleDateFormats.format);
            this.directory = isDir;
            this.link = obj.optString("md5", "");
            obj.optString("downloadPage");
            this.shared = new AtomicBoolean(obj.optBoolean("ownerOnly") == false);
      }
   }

   /**
    * Builds an empty item with id and at most one string preset per kind: kind 2 gets id "0", kind
    * 3 an empty link, and kinds other than 1, 2 and 3 an empty hash; every other field keeps its
    * Java default.
    */
   public CloudFileItem(byte kind) {
      this.kind = kind;
      switch (kind) {
         case 1:
            this.id = null;
            break;
         case 2:
            this.id = "0";
            break;
         case 3:
            this.id = null;
            this.link = "";
            break;
         default:
            this.id = null;
            this.hash = "";
      }
   }

    /**
     * Sets only kind and an empty id, so directory stays false and the other fields keep their
     * Java defaults.
     */
    public CloudFileItem(byte kind, boolean isDir) {
        this.kind = kind;
        this.id = "";
    }

   /**
    * Reads the layout chosen by kind; kinds without a case, including 0, use the home/name/type
    * layout in the default branch.
    */
   public CloudFileItem(JSONObject object, byte kind)  {
      this.kind = kind;

      switch (kind) {
         default:
            this.hash = "";
            this.id = object.optString("home");
            this.path = object.optString("name");
            // The assignment sits inside the condition: directory is set from a case-insensitive
            // type of folder, and folders skip size and hash, leaving size 0 and hash empty.
            if (this.directory = "folder".equalsIgnoreCase(object.optString("type"))) {
               this.modifiedTime = 0L;
            } else {
               this.modifiedTime = object.optLong("mtime") * 1000L;
               this.size = object.optLong("size");
               this.hash = object.optString("hash");
            }

            String publicLink = this.link = object.optString("weblink");
            // The item counts as shared when a weblink came back; getRemotePath returns that same
            // link for kind 0.
            this.shared = new AtomicBoolean(!StringUtils2.isEmpty(publicLink));
            return;
         case 1:
            // The raw path is kept in path while id gets the normalized form, which getName
            // returns for kind 1.
            this.id = StringUtils2.normalizePath(this.path = object.optString("path"), false);
            this.modifiedTime = RestUtils.parseDate(object.optString("modified"), ModifiedDateFormats.format);
            this.directory = object.optBoolean("is_dir");
            this.hash = object.optString("md5", "");
            this.link = object.optString("sha1", "");

            try {
               // A missing or non-numeric bytes value throws, and the exception is swallowed,
               // leaving size at 0.
               this.size = Long.parseLong(object.optString("bytes"));
            } catch (Exception ignored) {
            }

            object.optString("rev");
            this.shared = new AtomicBoolean(object.optBoolean("is_link"));
            return;
         case 2:
            this.id = String.valueOf(object.optLong("fs_id"));
            this.path = object.optString("server_filename");
            // local_mtime is in seconds, e.g. 1700000000 becomes 1700000000000.
            this.modifiedTime = object.optLong("local_mtime") * 1000L;
            object.optLong("local_ctime");
            this.directory = (object.optInt("isdir") == 1);
            this.hash = object.optString("md5");
            this.size = object.optLong("size");
             object.optInt("category");
             this.shared = new AtomicBoolean(object.optInt("share") == 1);

            // Without a thumbs object, link stays null, and getContentId returns that null for
            // kind 2.
            JSONObject thumbs = object.optJSONObject("thumbs");
            if (null != thumbs) {
               this.link = thumbs.optString("url3");
            }
             return;
         case 3:
            this.link = "";
            this.path = object.optString("path");
            this.id = object.optString("name");
            this.modifiedTime = RestUtils.parseDate(object.optString("modified"), BoxDateFormats.format);
            this.directory = "dir".equals(object.optString("type"));

            try {
               // Same fallback as kind 1: an unparsable size leaves 0.
               this.size = Long.parseLong(object.optString("size"));
            } catch (Exception ignored) {
            }

            this.hash = object.optString("preview");
            // Overwrites the empty link set above with md5, or an empty string when md5 is absent;
            // getChecksum reads it for kind 3.
            this.link = object.optString("md5", "");
            object.optString("public_url");
            this.shared = new AtomicBoolean(!StringUtils2.isEmpty(object.optString("public_url")));
            return;
         case 6:
            this.id = object.optString("id");
            this.modifiedTime = object.optLong("size");
            this.directory = object.optString(".tag").equals("folder");
            this.path = object.optString("path_display");
            this.hash = object.optString("name");
            // Only folders store shared_folder_id, as a String in shared; files leave shared null
            // and get content_hash in link instead.
            if (this.directory) {
               this.shared = object.optString("shared_folder_id");
            }

            if (!this.directory) {
               this.link = object.optString("content_hash");
            }

            // client_modified takes priority and server_modified is the fallback; if both are
            // empty, size stays 0.
            String serverModified = object.optString("client_modified");
            if (StringUtils2.isEmpty(serverModified)) {
               serverModified = object.optString("server_modified");
            }

            if (!StringUtils2.isEmpty(serverModified)) {
               // A timestamp exactly 20 characters long is parsed with the no-millis format, and
               // any other length with the millis format.
               this.size = RestUtils.parseDate(serverModified, serverModified.length() == 20 ? DropboxDateFormats.noMillis : DropboxDateFormats.withMillis);
            }
      }
   }

   /**
    * Returns whichever field holds the entry name for the kind; the default branch, reached by
    * kind 6, returns hash, where kind 6 stores name.
    */
   @Override
   public final String getName() {
      switch (kind) {
         default:
            return hash;
         case 0:
            return path;
         case 1:
            return id;
         case 2:
            return path;
         case 3:
            return id;
         case 4:
            return path;
         case 5:
            return path;
      }
   }

   /**
    * Kinds 2, 4 and 5 return null.
    */
   public final String getDisplayName() {
      switch (kind) {
         default:
            return path;
         case 0:
            return id;
         case 1:
            return path;
         case 2:
            return null;
         case 3:
            return path;
         case 4:
            return null;
         case 5:
            return null;
      }
   }

   /**
    * The default branch returns path only when hash ends in .pdf, ignoring case, e.g. a name of
    * Report.PDF gives its path; any other name gives an empty string.
    */
   public final String getContentId() {
      switch (kind) {
         default:
            return hash.toLowerCase(Locale.ROOT).endsWith(".pdf") ? path : "";
         case 0:
            return hash;
         case 1:
            return "";
         case 2:
            return link;
         case 3:
            return hash;
         // only for files up to 20 MB
         case 4:
            // Here modifiedTime holds the byte size; 20971520 is 20 × 1024 × 1024, so a file of
            // exactly that many bytes still returns id, and one byte more returns empty.
            return modifiedTime <= 20971520L ? id : "";
         case 5:
            return modifiedTime <= 20971520L ? id : "";
      }
   }

   @Override
   public final String getComment() {
      switch (kind) {
         default:
            return null;
         case 0:
            return null;
         case 1:
            return null;
         case 2:
            return null;
         case 3:
            return null;
         case 4:
            return null;
         case 5:
            return null;
      }
   }

   public final String getPreviewUrl() {
      switch (kind) {
         default:
            return "";
         case 0:
            return "";
         case 1:
            return link;
         case 2:
            return "";
         case 3:
            return "";
         case 4:
            return "";
         case 5:
            return "";
      }
   }

   public final String getSubtitle() {
      switch (kind) {
         default:
            return null;
         case 0:
            return null;
         case 1:
            return null;
         case 2:
            return null;
         case 3:
            return null;
         case 4:
            return null;
         case 5:
            return null;
      }
   }

   /**
    * The default branch returns link, which for kind-6 files is content_hash and for kind-6
    * folders is null.
    */
   public final String getNote() {
      switch (kind) {
         default:
            return link;
         case 0:
            return "";
         case 1:
            return "";
         case 2:
            return "";
         case 3:
            return "";
         case 4:
            return "";
         case 5:
            return "";
      }
   }

   public final String getExtra() {
      switch (kind) {
         default:
            return "";
         case 0:
            return "";
         case 1:
            return "";
         case 2:
            return "";
         case 3:
            return "";
         case 4:
            return "";
         case 5:
            return "";
      }
   }

   /**
    * The default branch turns an empty id into "".
    */
   @Override
   public final String getRemotePath() {
      switch (kind) {
         default:
            return StringUtils2.isEmpty(this.id) ? "" : this.id;
         case 0:
            return this.link;
         case 1:
            return "";
         case 2:
            return this.id;
         case 3:
            return "";
         case 4:
            return this.id;
         case 5:
            return this.id;
      }
   }

   /**
    * For kind-0 files, joins the millisecond mtime and size, e.g. mtime 1700000000 and size 42
    * give "1700000000000:42"; folders and other kinds return empty.
    */
   public final String getFingerprint() {
      switch (kind) {
         default:
            return "";
         case 0:
            return this.directory ? "" : this.modifiedTime + ":" + this.size;
      }
   }

   /**
    * Returns the field where each kind stored its md5: hash for kinds 1 and 2, and link for kinds
    * 3, 4 and 5.
    */
   public final String getChecksum() {
      switch (kind) {
         default:
            return "";
         case 0:
            return "";
         case 1:
            return this.hash;
         case 2:
            return this.hash;
         case 3:
            return this.link;
         case 4:
            return this.link;
         case 5:
            return this.link;
      }
   }

   @Override
   public final String getHash() {
      switch (kind) {
         default:
            return null;
         case 0:
            return null;
         case 1:
            return null;
         case 2:
            return null;
         case 3:
            return null;
         case 4:
            return this.hash;
         case 5:
            return this.hash;
      }
   }

   @Override
   public final boolean isDirectory() {
      switch (kind) {
         default:
            return this.directory;
         case 0:
            return this.directory;
         case 1:
            return this.directory;
         case 2:
            return this.directory;
         case 3:
            return this.directory;
         case 4:
            return this.directory;
         case 5:
            return this.directory;
      }
   }

   /**
    * Kinds 4 and 5 and the default branch (kind 6) keep the date in size, so size is returned
    * here.
    */
   @Override
   public final long getModified() {
      switch (kind) {
         default:
            return size;
         case 0:
            return modifiedTime;
         case 1:
            return modifiedTime;
         case 2:
            return modifiedTime;
         case 3:
            return modifiedTime;
         case 4:
            return size;
         case 5:
            return size;
      }
   }

   /**
    * The default branch casts shared to String, which matches kind 6. Other kinds return the
    * stored AtomicBoolean itself, so a change made through it is seen by later calls.
    */
   @Override
   public final AtomicBoolean getFlags() {
      switch (kind) {
         default:
            return new AtomicBoolean(!StringUtils2.isEmpty((String)shared));
         case 0:
            return (AtomicBoolean) shared;
         case 1:
            return (AtomicBoolean) shared;
         case 2:
            return (AtomicBoolean) shared;
         case 3:
            return (AtomicBoolean) shared;
         case 4:
            return (AtomicBoolean) shared;
         case 5:
            return (AtomicBoolean) shared;
      }
   }

   /**
    * Mirrors getModified: kinds 4 and 5 and the default branch read the size out of modifiedTime.
    */
   @Override
   public final long getSize() {
      switch (kind) {
         default:
            return modifiedTime;
         case 0:
            return size;
         case 1:
            return size;
         case 2:
            return size;
         case 3:
            return size;
         case 4:
            return modifiedTime;
         case 5:
            return modifiedTime;
      }
   }

   @Override
   public final Object[] getDimensions() {
      switch (kind) {
         default:
            return null;
         case 0:
            return null;
         case 1:
            return null;
         case 2:
            return null;
         case 3:
            return null;
         case 4:
            return null;
         case 5:
            return null;
      }
   }
}
