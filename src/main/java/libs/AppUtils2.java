/*
 * Static helpers used across the app: resolving the temp, cache and code-editor folders, turning
 * share intents into URIs, paths or FileEntry7 items, splitting and normalizing paths, building
 * styled text spans, and small device, accessibility and keyboard utilities. Several lookups keep
 * their result in static fields (fenbemexDir, externalCacheDir, uid, urlPattern) with no locking,
 * so a resolved value is reused for the rest of the process. getSharedUris is the entry point for
 * share intents. It collects URIs from stream extras, the text extra or clip data, and may write
 * shared text into a file under getTempDir. Each URI is then either converted to a string or
 * passed to createFromSharedUri, which ends by calling setMimeType.
 */
package libs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AppUtils2 {
   /**
    * Matches a path whose last segment sits directly under an app-private area: Android/data,
    * Android/media or Android/obb on a volume, /data/app, /data/data, /data/user/<number>, or a
    * "data" segment followed by one of two invisible Unicode characters.
    */
   public static final Pattern appDataPattern = Pattern
        .compile(".+/data\u200e/[^/]+$|.+/data\u200b/[^/]+$|.+/Android/data/[^/]+$|.+/Android/media/[^/]+$|.+/Android/obb/[^/]+$|/data/app/[^/]+$|/data/data/[^/]+$|/data/user/[0-9]+/[^/]+$");
   /**
    * Uppercase hex digits indexed by nibble value, so HEX_DIGITS[10] is 'A'.
    */
   public static final char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7','8',
        '9','A','B','C','D','E','F'};
   /**
    * Set only by getTempDir. null means not resolved yet; "" means the .fenbemex folder could not
    * be created, and later calls then skip straight to the cache folders.
    */
   public static String fenbemexDir;
   
   /**
    * Drops everything from the first '#', so "page#top" becomes "page". Null or empty input is
    * returned unchanged.
    */
   public static String stripFragment(String url) {
      if (StringUtils2.isEmpty(url)) return url;
      final int index = url.indexOf('#');
      return index < 0 ? url : url.substring(0, index);
   }
   
   public static List splitPathParts(String val) {
      // The test needs a "://" whose scheme is at least two characters long (slash > 1). A value
      // starting with '/' always takes the plain split below.
      if (!StringUtils2.isEmpty(val) && val.charAt(0) != '/') {
         int slash = val.indexOf('/');
         if (slash > 1 && val.charAt(slash - 1) == ':' && val
            .length() > slash + 1 && val.charAt(slash + 1) == '/') {
            String str = IoUtils.getBaseUrl(new ErrorReporter2(val));
            List entries = StringUtils2.splitToList('/', str.length(), 0, val);
            // Here the list has to accept add(); the plain branch returns a fixed-size
            // Arrays.asList view, so callers must not add to or remove from that one.
            entries.add(0, str);
            return entries;
         }
      }
      
      String[] entries = StringUtils2.splitCached(val, 0, "/");
      return Arrays.asList(entries);
   }
   
   /**
    * Picks a base folder and returns its "temp" subfolder. The base is the cached .fenbemex folder
    * on external storage when the app is not set to internal storage; otherwise it is the external
    * cache folder if external storage is mounted, or the internal cache folder if not.
    */
   public static String getTempDir() {
      final Context context = AppUtils4.appContext;
      String mountedDir = null;
      if (!AppImpl.storage.isInternalStore()) {
         // The result is cached in fenbemexDir, so the mkdirs attempt runs at most once per
         // process.
         String storageDir = fenbemexDir;
         if (storageDir == null) {
            File internal = new File(VolumeRegistry.getExternalPath(), ".fenbemex");
            if (!internal.exists()) {
               int i = SdFileSystem.bufferSize;
               internal.mkdirs();
            }

            if (internal.exists()) {
               storageDir = internal.getAbsolutePath();
               fenbemexDir = storageDir;
            } else {
               // The failure is stored as "" instead of null, so the mkdirs attempt is not
               // repeated on later calls.
               fenbemexDir = storageDir = "";
            }
         }

         if (!StringUtils2.isEmpty(storageDir)) {
            mountedDir = fenbemexDir;
         }
      }

      // Reached when internal storage is selected or when the .fenbemex folder was unavailable.
      if (mountedDir == null) {
         String dataRoot = VolumeRegistry.appDataRoot;
         if ("mounted".equals(Environment.getExternalStorageState())) {
            mountedDir = getCacheDirFor(context).getAbsolutePath();
         } else {
            mountedDir = context.getCacheDir().getAbsolutePath();
         }
      }

      final File tempDir = new File(StringUtils2.joinPath(mountedDir, "temp"));
      // The mkdirs result is not checked, so the returned path may not exist if creation failed.
      if (!tempDir.exists()) {
         int i = SdFileSystem.bufferSize;
         tempDir.mkdirs();
      }

      return tempDir.getPath();
   }
   
   /**
    * Fills an array of length start with up to start-1 tokens, then puts the remaining raw text in
    * the next slot. For example, ("a b c d", 3, " ") gives ["a","b","c d"]. Unfilled slots stay
    * null. start must be at least 1 whenever a remainder exists.
    */
   public static String[] splitTokens(String value, int start, String delimiter) {
      String[] tokens = new String[start];
      StringTokenizer tokenizer = new StringTokenizer(value, delimiter);
      int pos = 0;
      int idx = 0;
      for (; idx < start - 1; ++idx) {
         if (!tokenizer.hasMoreTokens()) break;
         String tkn = tokenizer.nextToken();
         tokens[idx] = tkn;
         // Adds one for the delimiter, which assumes exactly one delimiter character follows each
         // token. Runs of delimiters would shift the remainder.
         pos += tkn.length() + 1;
      }
      // With "a" and start 3, pos ends at 2, past the length 1, so no remainder is stored and
      // slots 1 and 2 stay null.
      if (pos < value.length()) {
         tokens[idx] = value.substring(pos);
      }
      return tokens;
   }
   
   /**
    * Here the tokens are the pattern's matches, not the text between them. With pattern \S+, value
    * "a b c" and start 2, the result is ["a","b c"].
    */
   public static String[] splitWithPattern(String value, Pattern pattern, int start) {
      String[] tokens = new String[start];
      Matcher matcher = pattern.matcher(value);
      int pos = 0;
      int idx = 0;
      while (idx < start - 1) {
         if (!matcher.find()) break;
         String tkn = matcher.group();
         tokens[idx++] = tkn;
         // The remainder starts one character after the last match, skipping one separator.
         pos = matcher.end() + 1;
      }
      if (pos < value.length()) {
         tokens[idx] = value.substring(pos);
      }
      return tokens;
   }

   /**
    * Same folder choice as getTempDir's fallback, without the .fenbemex option, creating a
    * "codeeditor" subfolder.
    */
   public static String getCodeEditorDir() {
      final Context context = AppUtils4.appContext;
      String mountedDir = null;
      final String dataRoot = VolumeRegistry.appDataRoot;
      if ("mounted".equals(Environment.getExternalStorageState())) {
         mountedDir = getCacheDirFor(context).getAbsolutePath();
      } else {
         mountedDir = context.getCacheDir().getAbsolutePath();
      }

      final File tempDir = new File(StringUtils2.joinPath(mountedDir, "codeeditor"));
      if (!tempDir.exists()) {
         int i = SdFileSystem.bufferSize;
         tempDir.mkdirs();
      }

      return tempDir.getPath();
   }

   /**
    * Cuts the extension and its dot from the name. "notes.txt" with extension "txt" gives length
    * 9-3-1=5, which is "notes". If the extension is longer than the name, substring throws and the
    * full name is returned.
    */
   public static String getNameWithoutExtension(FileEntry7 item) {
      try {
         if (!StringUtils2.isEmpty(item.extension)) {
            String name = item.name;
            return name.substring(0, name.length() - item.extension.length() - 1);
         }
      }
      catch (Throwable ignored) {
      }
      return item.name;
   }
   
   /**
    * Does nothing below the supported API level or when accessibility is disabled. Otherwise it
    * sends a TYPE_ANNOUNCEMENT event carrying the message, so screen readers speak it.
    */
   public static void announceForAccessibility(final String aMessage) {
      if (!DeviceInfo.isApiSupported()) {
         return;
      }
      
      final Context context = AppUtils4.appContext;
      AccessibilityManager accessibilityManager = (AccessibilityManager)context
            .getSystemService(Context.ACCESSIBILITY_SERVICE);

      if (accessibilityManager != null && accessibilityManager.isEnabled()) {
         
         AccessibilityEvent event = AccessibilityEvent.obtain();
         event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
         event.setClassName(context.getClass().getName());
         event.setPackageName(context.getPackageName());
         event.getText().add(aMessage);

         accessibilityManager.sendAccessibilityEvent(event);
      }
   }
   
   /**
    * Speaks the localized "checked" or "unchecked" string.
    */
   public static void announceCheckedState(boolean checked) {
      int message = checked ? R.string.checked : R.string.unchecked;
      String localized = LocaleHelper.getString(message);
      announceForAccessibility(localized);
   }
   
   /**
    * Null gives null. A content URI gives its resolved file path, or the URI string if resolution
    * fails or yields nothing. A non-local URL gives IoUtils.getPath. A local-server URL goes to
    * FileProvider.
    */
   public static String uriToPath(Uri uri) {
      boolean useUri = uri == null;
      
      if (uri != null) {
         String scheme = IoUtils.getScheme(uri);
         if ("content".equalsIgnoreCase(scheme)) {
            
            try {
               String path = FileUrlCheck.resolvePath(uri);
               if (!StringUtils2.isEmpty(path)) {
                  return path;
               }
            }
            catch (Throwable th) {
               AppLogger.errorTagged("CNT_URI", StringUtils.getStackTraceString(th));
            }
            
            // Falls through to the return below, which returns uri.toString() because useUri is
            // false.
            useUri = false;
            
         } else if (!LocalServer.isLocalUrl(uri.toString())) {
            useUri = true;
         } else {
            return FileProvider.uriToPath(uri);
         }
      }

      return uri == null ? null
            : useUri ? IoUtils.getPath(uri) : uri.toString();
   }
   
   /**
    * getTempDir recreates the folder if it is missing, then the whole folder is deleted, either
    * through root access or the normal file system. All failures are swallowed.
    */
   public static void clearTempDir(boolean isRooted) {
      try {
         if (isRooted) {
            RootAccess.getInstance().deletePath(getTempDir(), true, false);
         } else {
            SdFileSystem.delete(new File(getTempDir()), false);
         }
      } catch (final Throwable th) {}
   }
   
   /**
    * Resolves "." and ".." by editing a list of segments. "/a/b/../c" splits to
    * ["","a","b","..","c"]. The empty first part is removed, ".." removes itself and "b", and the
    * result is "/a/c". The loop stops before the last segment, so that segment is never checked.
    */
   public static String normalizePath(String inputPath) {
      String[] parts = inputPath.split("/");
      List<String> stack = new ArrayList<>(Arrays.asList(parts));
      for (int i = 0; i < stack.size() - 1; i++) {
         String part = stack.get(i);
         // Empty parts come from a leading slash or from "//", and are dropped. i-- keeps the
         // index on the element that slid into this slot.
         if (part.length() == 0 || part.equals(".")) {
            stack.remove(i);
            i--;
         } else {
            if (part.equals("..")) {
               // A ".." at the front has no parent to remove, so only the ".." itself is dropped.
               if (i == 0) {
                  stack.remove(i);
                  i--;
               } else {
                  // Removes the previous segment and then the "..", which has shifted into the
                  // same index. i -= 2 returns to where the previous segment was.
                  stack.remove(i - 1);
                  stack.remove(i - 1);
                  i -= 2;
               }
            }
         }
      }

      StringBuilder sb = new StringBuilder();
      // The leading slash is lost during splitting, so it is added back for absolute input.
      if (inputPath.startsWith("/")) {
         sb.append('/');
      }
      for (int i = 0; i < stack.size(); i++) {
         sb.append(stack.get(i));
         if (i < stack.size() - 1) {
            sb.append('/');
         }
      }
      return sb.toString();
   }

   public static File externalCacheDir = null;
   
   /**
    * Resolved once and cached in externalCacheDir; if the external cache cannot be created and
    * used, the .fenbemex folder under the storage root is cached instead.
    */
   public static File getCacheDirFor(Context context) {
      File result = externalCacheDir;
      
      if (result == null) {
         File cacheDir = context.getExternalCacheDir();
      
         // When the external cache folder is missing, one attempt is made to create it before
         // falling back.
         if (!ThreadUtils.isUsableDir(cacheDir)) {
            SdFileSystem.createDirs(cacheDir);

            if (!ThreadUtils.isUsableDir(cacheDir)) {
               cacheDir = new File(StringUtils2.joinPath(VolumeRegistry.getExternalPath(), ".fenbemex"));
            }
         }
         // Whichever folder was chosen is cached, even the .fenbemex fallback, which is not
         // checked for usability here.
         externalCacheDir = cacheDir;
         result = cacheDir;
      }
      
      return result;
   }
   
   /**
    * Builds the path from the parent of the cache folder, joined with "obb" and the package name.
    */
   public static File getObbDir(Context context) {
      String cacheDir = getCacheDirFor(context).getParent();
      return new File(StringUtils2.joinPath(cacheDir, "/obb/" + context.getPackageName()));
   }
   
   /**
    * Compiled lazily by getSharedUris on first use and then reused.
    */
   public static Pattern urlPattern;
   
   /**
    * Acts only when the entry's display name has no extension and the intent has a type. The type
    * is stored on the entry and used to append an extension. For example, a name "report" with a
    * type that maps to an extension becomes "report." plus that extension.
    */
   public static void setMimeType(Intent intent, FileEntry7 fileEntry) {
      if (fileEntry != null) {
         if (StringUtils2.isEmpty(StringUtils2.getExtension(fileEntry.getDisplayName()))) {
            final String contentType = intent.getType();
            if (!StringUtils2.isEmpty(contentType)) {
               // The mime type is set to null for this one display name, compared ignoring case,
               // so the type is not stored for it.
               final boolean ignoredName = "schedulegeomcsardata".equalsIgnoreCase(fileEntry.getDisplayName());

               // Store Content-Type
               fileEntry.mimeType = ignoredName ? null : contentType;

               // Change extension
               final String ext = MimeTypes.getExtensionForMime(fileEntry.mimeType);
               // No extension is appended when the mime type has no known extension.
               if (!StringUtils2.isEmpty(ext)) {
                  fileEntry.setName(fileEntry.name + "." + ext);
               }
            }
         }
      }
   }
   
   /**
    * Applies the colour across the whole text.
    */
   public static SpannableStringBuilder colorText(final int fontColor, final CharSequence text) {
      final SpannableStringBuilder builder = new SpannableStringBuilder(text);
      builder.setSpan(new ForegroundColorSpan(fontColor), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return builder;
   }
   
   /**
    * Tries content resolution, relative paths, the local server, then schemes known to
    * EncryptionChecker; unknown schemes return null. If none produced an entry, it falls back to the
    * raw URI string named after the last segment of its decoded path. The result may still be
    * null.
    */
   public static FileEntry7 createFromSharedUri(Intent intent, Uri uri) {
      AppLogger.debugTagged("ACTION_SEND", "" + uri);
      FileEntry7 item = null;

      String scheme = IoUtils.getScheme(uri);
      final String path = IoUtils.getPath(uri);
      
      // A content URI is resolved to a real file path. On failure the error is logged and the
      // raw-URI fallback below is used.
      if ("content".equalsIgnoreCase(scheme)) {
         try {
            String resolved = FileUrlCheck.resolvePath(uri);
            if (!StringUtils2.isEmpty(resolved)) {
               item = AppUtils3.fromPath(resolved);
            }
         } catch (final Throwable th) {
            AppLogger.errorTagged("FiFromExtUri", StringUtils.getStackTraceString(th));
         }

      } else if (StringUtils2.isRelativePath(path)) {
         // A relative path is cleaned and made absolute before being looked up.
         item = AppUtils3.fromPath(StringUtils2.ensureLeadingSlash(IoUtils.cleanPath(path)));

         
      } else if (LocalServer.isLocalUrl(path)) {
         try {
            item = FileProvider.getFile(uri);
         } catch (Throwable th) {}
         
      } else if (IoUtils.isSupportedScheme(scheme)) {
         // A scheme which can be handled by EncryptionChecker

         AppLogger.debugTagged("ACTION_SEND", "Paste to, ...");

         AbstractFileSystem session = EncryptionChecker.get(path);
         if (session != null && !(session instanceof NullSession)) {
            item = FileEntry7.create(path, "", session, false);
            // Entries from a shared link with no extension get ".html", so they open as a web
            // page.
            if (session instanceof SharedLinkFileSystem) {
               if ("".equals(item.extension)) {
                  item.setName(item.name + ".html");
               }
            }
         }
      } else {
         AppLogger.debugTagged("SHARE", "Not a valid scheme: " + scheme);
         return null;
      }
      
      // Also reached after a failed content resolution or local-server lookup. The entry's name
      // comes from the last segment of the decoded path, and any failure leaves item null.
      if (item == null) {
         try {
            String str = "" + uri;
            item = FileEntry7.create(str, "", EncryptionChecker.get(str), false);
            String name = IoUtils.decode(uri.getEncodedPath());
            name = StringUtils2.getFileName(name, false, false);
            item.setName(name);
         }
         catch (Throwable th) {}
      }
      
      // setMimeType accepts null, so a null item passes through and is returned.
      AppUtils2.setMimeType(intent, item);
      return item;
   }
   
   /**
    * Compiles case-insensitive, Unicode-aware. An empty regex or one that fails to compile gives
    * null instead of an exception. The returned matcher is bound to the input "test", so callers
    * must call reset with their own text.
    */
   public static Matcher createRegexMatcher(String regex) {
      Pattern pattern = null;
      try {
         if (!StringUtils2.isEmpty(regex)) {
            pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
         }
      } catch (Throwable th) {}
      
      return pattern != null ? pattern.matcher("test") : null;
   }
   
   /**
    * Distance between the first two pointers, so the event must hold at least two. Differences are
    * truncated to int before squaring: dx 3.9 and dy 4.2 become 3 and 4, giving 5.
    */
   public static int getPointerDistance(final MotionEvent motionEvent) {
      final int pt0 = (int) (motionEvent.getX(0) - motionEvent.getX(1));
      final int pt1 = (int) (motionEvent.getY(0) - motionEvent.getY(1));
      return (int) Math.sqrt(pt0 * pt0 + pt1 * pt1);
   }
   
   /**
    * Returns null below the supported API level, or when there is no clip data or it has zero
    * items. Otherwise it returns a list, possibly empty, of each item's URI. An item without a URI
    * has its text parsed instead, and a parse failure is logged and skipped.
    */
   public static ArrayList getClipUris(final Intent intent) {
      if (!DeviceInfo.isApiSupported()) {
         return null;
      }
      
      final ClipData clipData = ViewUtils.getClipData(intent);
      if (clipData != null) {
         int itemCount = clipData.getItemCount();
         if (itemCount != 0) {
            ArrayList uriList = new ArrayList();
            for (int i = 0; i < itemCount; i++) {
               ClipData.Item item = clipData.getItemAt(i);
               if (item != null) {
                  
                  Uri uri = item.getUri();
                  if (uri == null) {
                     CharSequence text = item.getText();
                     if (!StringUtils2.isEmpty(text)) {
                        try {
                           uri = IoUtils.parseUri(text.toString(), false);
                        }
                        catch (Exception e) {
                           AppLogger.debugTagged("CLIP_DATA", text + "\n" + StringUtils.getErrorMessage(e));
                        }
                     }
                  }
                  
                  if (uri != null) {
                     uriList.add(uri);
                  }
               }
            }
            
            return uriList;
         }
      }
      
      return null;
   }
   
   /**
    * Returns a set, so duplicates are dropped. With file true, each entry is a FileEntry7 from
    * createFromSharedUri; otherwise it is the URI string for content URIs or the path for others.
    * Actions other than SEND and SEND_MULTIPLE give an empty set.
    */
   public static HashSet getSharedUris(final Intent intent, boolean file) {
      final HashSet<Object> result = new HashSet<>();
      final String action = intent.getAction();
      
      if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
         // Stream extras take priority; clip data is read only when there are none.
         ArrayList<Uri> uriList = ViewUtils.getStreamUris(intent);
         if (uriList == null) {
            uriList = getClipUris(intent);
         }
         
         if (uriList != null) {
            for (final Uri uri : uriList) {
               if (uri != null) {
                  Object file2 = file ? createFromSharedUri(intent, uri) : "content".equalsIgnoreCase(IoUtils.getScheme(uri)) ? uri.toString() : IoUtils.getPath(uri);
                  if (file2 != null) {
                     result.add(file2);
                  }
               }
            }
         }
      } else if ("android.intent.action.SEND".equals(action)) {
         // For SEND, the order is: the stream extra, then the text extra (used as a URI or saved
         // to a file), then the first clip item.
         Uri uri = ViewUtils.getStreamUri(intent);
         if (uri == null) {
            Object dataOrUri = null;
            String textPath = "";

            // A one-pass loop used as a breakable block. Each break skips the rest, including the
            // temp-file step.
            do {
               try {
                  textPath = intent.getStringExtra(Intent.EXTRA_TEXT);
                  if (StringUtils2.isEmpty(textPath)) {
                     uri = null;
                     break; // No shared text
                  }
                  // Text counts as a URI only when it is a single line that starts with '/' or
                  // contains "://", and only if its scheme is supported.
                  if (!textPath.trim().contains("\n") && (textPath.startsWith("/") || textPath.contains("://"))) {
                     uri = IoUtils.parseUri(textPath.trim());
                     if (!IoUtils.isSupportedScheme(IoUtils.getScheme(uri))) {
                        uri = null;
                     }
                  } else {
                     uri = null;
                  }
               } catch (Throwable th) {
                  AppLogger.debugTagged("CLIP_DATA", StringBuilders.newBuilder(textPath, "\n").append(StringUtils.getErrorMessage(th)).toString());
                  uri = null;
               }

               try {
                  // A usable URI was found in the text, so no file is written.
                  if (uri != null && uri.getScheme() != null) {
                     break; // Use current Uri
                  }
                  String filename = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                  String data = textPath;
                  if (StringUtils2.isEmpty(filename)) {
                     if (!StringUtils2.isEmpty(data)) {
                        // Don't use url as name
                        if (data.length() > 50) {
                           filename = data.substring(0, 50).concat("");
                        } else {
                           filename = data;
                        }
                        // When the name contains a URL, the part before the last space is kept and
                        // made safe for use as a file name.
                        if (filename.contains("://")) {
                           int space = filename.lastIndexOf(" ");
                           filename = StringUtils2.toSafeFileName(space < 0 ? filename : filename.substring(0,
                                 space));
                        }
                     } else {
                        filename = data;
                     }
                  }

                  // Create temp file from shared text
                  File file2 = new File(getTempDir(), StringUtils2.escapeFileName(filename + ".txt"));
                  IoUtils3.copyToStream(new ByteStream(StringUtils2.getBytesOrNull(data, AppUtils4.defaultCharset)), SdFileSystem.openOutputStream(file2, false), 1024);
                  uri = IoUtils.parseUri(file2.getPath(), false);
               } catch (final Throwable th) {
                  AppLogger.errorTagged("GSF", StringUtils.getStackTraceString(th));
               }
               break;
            } while (false);

            // Still no URI, either because there was no text or writing the file failed, so the
            // first clip item is tried.
            if (uri == null) {
               if (DeviceInfo.isApiSupported()) {
                  ClipData data = ViewUtils.getClipData(intent);
                  if (data != null) {
                     ClipData.Item item = MediaCompat.getFirstItem(data);
                     if (item != null) {
                        dataOrUri = item.getUri();
                        if (dataOrUri == null) {
                           CharSequence text = item.getText();
                           if (!StringUtils2.isEmpty(text)) {
                              try {
                                 // Compiled once and cached in the static field, which shares it
                                 // with later calls.
                                 if (urlPattern == null) {
                                    urlPattern = Pattern.compile("(content|file|ftp|ftps|ftpes|sftp|smb|http|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?");
                                 }
                                 Matcher matcher = urlPattern.matcher(text.toString());
                                 // Only the first URL found in the clip text is used.
                                 if (matcher.find()) {
                                    dataOrUri = IoUtils.parseUri(matcher.group(0), false);
                                 }
                              } catch (Throwable th) {}
                           }
                           // No URL was found, so the clip's text is kept, or its HTML text when
                           // the plain text is empty. Its name and type come from the clip
                           // description when present, otherwise the current time and text/plain.
                           if (dataOrUri == null) {
                              if (StringUtils2.isEmpty(text)) {
                                 text = item.getHtmlText();
                              }
                              String name = "" + System.currentTimeMillis();
                              String type = "text/plain";
                              ClipDescription description = data.getDescription();
                              if (description != null) {
                                 String args = "" + description.getLabel();
                                 name = StringUtils2.isEmpty(args) ? name : args; // Name from label

                                 type = description.getMimeTypeCount() > 0 ? "" + description.getMimeType(0) : type;
                              }
                              dataOrUri = new Object[] { name, MimeTypes.getExtensionForMime(StringUtils2.isEmpty(type) ? "text/plain" : type), text };
                           }
                        }
                     }
                  }
               }
               if (dataOrUri != null) {
                  if (dataOrUri instanceof Uri) {
                     uri = (Uri) dataOrUri;
                  } else {
                     try {
                        File file2 = new File(getTempDir(), System.currentTimeMillis() + ".txt");
                        // Only the text element of the array is written. The file is named by the
                        // current time.
                        Object content = dataOrUri instanceof Object[] ? ((Object[]) dataOrUri)[2] : dataOrUri;
                        IoUtils3.copyToStream(new ByteStream(StringUtils2.getBytesOrNull(String.valueOf(content), AppUtils4.defaultCharset)), SdFileSystem.openOutputStream(file2, false), 1024);
                        uri = IoUtils.parseUri(file2.getPath(), false);
                     } catch (final Throwable th) {
                        AppLogger.errorTagged("GSF", StringUtils.getStackTraceString(th));
                     }
                  }
               }
            }
         }

         // The single resolved URI is converted the same way as in the SEND_MULTIPLE branch.
         if (uri != null) {
            Object file2 = file ? createFromSharedUri(intent, uri) : "content".equalsIgnoreCase(IoUtils.getScheme(uri)) ? uri.toString() : IoUtils.getPath(uri);
            if (file2 != null) {
               AppLogger.debugFormat("SHARED_URI", file ? "FILE" : "URI", new Object[] { "" + file2 });
               result.add(file2);
            }
         }
      }
      
      return result;
   }
   
   /**
    * Uses the default primary and secondary text sizes, with no click listener.
    */
   public static SpannableStringBuilder buildTitledText(final String title, final int color, final String text) {
      return buildSpannedTitle(title, text, color, DisplayUtils.primaryTextSize, DisplayUtils.secondaryTextSize, null);
   }
   
   public static SpannableStringBuilder buildSpannedTitle(final String title, final String text, final int fontColor, final int primaryTextSize, final int secondaryTextSize, final VarargsPredicate listener) {
      // Joins title and text with one space, only when both are non-empty. "Size" and "4 KB" give
      // "Size 4 KB".
      String fullText = StringBuilders.create(title).append(StringUtils2.isEmpty(text) ? "" : (StringUtils2.isEmpty(title) ? "" : " ") + text).toString();
      SpannableStringBuilder spannedText = new SpannableStringBuilder(fullText);
      int textStart;
      String normalText = title;
      
      if (!StringUtils2.isEmpty(title)) {
         // The title, covering [0, title length), is bold and uses the primary size. In the
         // example, that is characters 0 to 4.
         spannedText.setSpan(new StyleSpan(Typeface.BOLD), textStart = 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         spannedText.setSpan(new AbsoluteSizeSpan(primaryTextSize), textStart, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      if (!StringUtils2.isEmpty(text)) {
         if (listener != null) {
            // The text span starts right after the title, so the joining space is included. In the
            // example it covers characters 4 to 9, and it starts at 0 when the title is null.
            spannedText.setSpan(new SwitchClickListener(fontColor, listener, (byte) 1), normalText == null ? 0 : normalText.length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         }

         spannedText.setSpan(new AbsoluteSizeSpan(secondaryTextSize), normalText == null ? 0 : normalText.length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      return spannedText;
   }
   
   /**
    * Falls back to a path built from the app data root and the package name when the context has
    * no cache folder.
    */
   public static File getCacheFile(String filename) {
      final File cacheDir = AppUtils4.appContext.getCacheDir();
      if (cacheDir != null) {
         return new File(cacheDir, filename);
      }
      
      return new File(VolumeRegistry.appDataRoot + "/" + AppUtils4.packageName() + "/cache", filename);
   }
   
   public static File getFilesFile(String filename) {
      final File filesDir = AppUtils4.appContext.getFilesDir();
      if (filesDir != null) {
         return new File(filesDir, filename);
      }
      
      return new File(VolumeRegistry.appDataRoot + "/" + AppUtils4.packageName() + "/files", filename);
   }
   
   /**
    * True for null, empty or whitespace-only strings.
    */
   public static boolean isBlank(String path) {
      if (StringUtils2.isEmpty(path)) {
         return true;
      }
      for (int i = 0; i < path.length(); i++) {
         if (!Character.isWhitespace(path.charAt(i))) {
            return false;
         }
      }
      return true;
   }
   
   /**
    * Hashes the Android ID with MD5. When the ID is missing or cannot be read, the fixed fallback
    * text is hashed, so every such device gets the same value.
    */
   public static String deviceIdHash() {
      String deviceId = "android_device_id";
      try {
         deviceId = Settings.Secure.getString(AppUtils4.resolver, "android_id");
         deviceId = !StringUtils2.isEmpty(deviceId) ? deviceId : "android_device_id";
      }
      catch (Throwable ignore) {}
      
      return HashUtils.hashBytes("MD5", StringUtils2.getBytesOrNull(deviceId, AppUtils4.defaultCharset));
   }
   
   /**
    * The app's own key (the stored main key hash): what a fingerprint unlock stands for, as no
    * typed key comes with it; "" when none is set.
    */
   public static String currentKey() {
      // A missing key is returned as "", so callers can compare strings without a null check.
      String key = AppImpl.storage.getMainPassword();
      return key == null ? "" : key;
   }

   public static boolean isLocalhostUrl(String url) {
      return url.startsWith("http://127.0.0.1") || url.startsWith("https://127.0.0.1") ||
            url.startsWith("http://localhost/") || url.startsWith("https://localhost/");
   }
   
   /**
    * 0 means not resolved yet. Every failed lookup leaves it 0, so the lookup runs again on the
    * next call.
    */
   public static int uid;
   public static int getAppUid() {
      if (uid == 0) {
         try {
            uid = android.os.Process.myUid();
         } catch (Throwable t) {
            // Used only if Process.myUid throws: the uid is read from the app's own package info.
            try {
               PackageInfo pi = PackageUtils.getPackageInfo(0, AppUtils4.packageName());
               if (pi != null) {
                  uid = pi.applicationInfo.uid;
               }
            } catch (Throwable t2) {
               AppLogger.errorTagged("MiX-UID", StringUtils.getStackTraceString(t2));
            }
         }
      }
      return uid;
   }
   
   /**
    * Absolute paths are always allowed. A relative path is allowed only for virtual sessions or
    * the two encrypted-folder explorers. The session is only read for relative paths, so it must
    * be non-null then.
    */
   public static boolean isAllowedPath(String path, AbstractFileSystem session) {
      return !StringUtils2.isRelativePath(path) || 
            session.isVirtual() ||
            session instanceof EncfsExplorer ||
            session instanceof GocryptFsExplorer;
   }
   
   /**
    * Builds a key from the parent path, a slash and the normalized file name, so names that
    * normalize the same give the same key.
    */
   public static String buildPathKey(String path) {
      return new StringBuilder(StringUtils2.getParentPath(path))
            .append("/")
            .append(IoUtils.normalizeName(StringUtils2.getFileName(path, false, false)))
            .toString();
   }
   
   /**
    * Loads fonts from remote or unreadable entries through a local copy. The finally block deletes
    * that copy whether loading succeeds or throws.
    */
   public static Typeface createTypeface(FileEntry7 item) {
      File src = null;
      try {
         String realPath = item.path;
         if (!item.isLocal || !new File(item.path).canRead()) {
            src = item.toLocalFile(null, null);
            realPath = src.getPath();
         }

         return Typeface.createFromFile(realPath);
      } finally {
         SdFileSystem.delete(src, false);
      }
   }
   
   /**
    * Does nothing for a null activity, a missing input method manager or an inactive one. Without
    * a view, the activity's focused view is used.
    */
   public static void toggleKeyboard(final Activity activity, View editText, final boolean show) {
      if (activity == null) {
         return;
      }
      final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm == null || !imm.isActive()) {
         return;
      }

      if (editText == null) {
         editText = activity.getCurrentFocus();
      }
      if (show) {
         imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      } else if (editText != null && editText.getWindowToken() != null) {
         imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
   }
}
