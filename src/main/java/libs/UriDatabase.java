package libs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.DocProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UriDatabase {
   public static SQLiteDatabase database;
   public final LinkedHashMap folderEntries = new LinkedHashMap<>();
   public final LinkedHashMap rootEntries = new LinkedHashMap<>();
   public final LinkedHashMap pid4Entries = new LinkedHashMap<>();
   public final LinkedHashMap pid8Entries = new LinkedHashMap<>();
   public final LinkedHashMap pid5Entries = new LinkedHashMap<>();
   public final LinkedHashMap pid10Entries = new LinkedHashMap<>();
   public final LinkedHashMap pid11Entries = new LinkedHashMap<>();
   public final LinkedHashMap pid12Entries = new LinkedHashMap<>();
   public final LinkedHashMap pid9Entries = new LinkedHashMap<>();
   public final TreeMap pid1Entries;
   public final TreeMap pid2Entries;
   public final TreeMap pid3Entries;
   public PackageDatabaseHelper packageDb;
   public static boolean forceRefresh = false;
   public final ArrayList listeners;
   public final ArrayList cachedEntries;
   public final HashMap cacheByKey;
   public long lastRefreshTime;

   public UriDatabase() {
      this.pid1Entries = new TreeMap(Collections.reverseOrder());
      this.pid2Entries = new TreeMap(Collections.reverseOrder());
      this.pid3Entries = new TreeMap(Collections.reverseOrder());
      this.listeners = new ArrayList();
      this.cachedEntries = new ArrayList();
      this.cacheByKey = new HashMap();
      SQLiteOpenHelper helper = new DatabaseHelper2();

      try {
         database = helper.getWritableDatabase();
      } catch (Throwable err) {
         AppLogger.errorFormat("DB", "DbUri", "*************************************\n" + StringUtils.stackTraceOf(err));
      }

      if (forceRefresh && DeviceInfo.supportsDocProvider()) {
         try {
            PackageManager localManager = AppUtils4.appContext.getPackageManager();
            ComponentName localName = new ComponentName(AppUtils4.appContext, DocProvider.class);
            localManager.setComponentEnabledSetting(localName, 2, 1);
         } catch (Throwable ignored) {
         }
      }

      if (!Addons.isBronze() && !Addons.isBeta()) {
         try {
            String rawName = !Addons.isBeta() && !Addons.isBronze() ? LocaleHelper.toValuesQualifier(LocaleHelper.systemLocale) : "en";
            if (!rawName.startsWith("en")) {
               PackageInfo appInfo;
               long buildTime;
               if (DeviceInfo.isModernSdk() && (appInfo = PackageHelper.getPackageInfo(128, AppUtils4.packageName())) != null) {
                  buildTime = appInfo.lastUpdateTime;
               } else {
                  buildTime = 0L;
               }

               long recentThreshold = System.currentTimeMillis() - 180000L;
               String currentLocale = AppImpl.settings.getDefaultLocale();
               if (forceRefresh || buildTime > recentThreshold && rawName.substring(0, 2).equals(currentLocale.substring(0, 2))) {
                  File cacheFile = AppUtils2.getCacheFile("values-all.mil");

                  BufferingOutputStream output;
                  try {
                     output = SdFileSystem.createOutput(cacheFile, false);
                     IoUtils3.copyToStream(ThemeUtils.openThemeStream("data/locales", true), output, 1024);
                     FileEntry7 entry = AppUtils3.findFileEntry(StringUtils2.joinPath(cacheFile.getPath(), "values-".concat(rawName)));
                     if (entry == null && rawName.contains("-")) {
                        Locale localeObj = LocaleHelper.parseLocale(rawName);
                        entry = AppUtils3.findFileEntry(StringUtils2.joinPath(cacheFile.getPath(), "values-" + localeObj.getLanguage()));
                     }

                     if (entry != null) {
                        File localesDir = AppUtils2.getFilesFile("locales");
                        SdFileSystem.ensureDir(localesDir);
                        PreferenceActivity.saveDefaultLocale(PreferenceActivity.copyLocaleFiles(entry, localesDir.getPath()));
                     }
                  } finally {
                     SdFileSystem.removeFile(cacheFile, false);
                  }
               }
            }
         } catch (Throwable ex) {
            AppLogger.errorFormat("DB", "SYS_LOCALE", StringUtils.stackTraceOf(ex));
         }
      }

      if (forceRefresh) {
         this.refreshAll((Activity)null, true, new AtomicBoolean(true), false, true);
      }

      try {
         this.reload();
      } catch (Throwable ex) {
         AppLogger.errorFormat("DB", "REFRESH", StringUtils.stackTraceOf(ex));
      }

      try {
         String pkgDbName = "packages4.db";
         File pkgDb = AppUtils4.appContext.getDatabasePath(pkgDbName);
         if (!ThreadUtils.fileExists(pkgDb)) {
            GZIPInputStream gzipStream = new GZIPInputStream(ThemeUtils.openThemeStream("data/" + StringUtils2.encodeName(pkgDbName), true));
            IoUtils3.copyToStream(gzipStream, new FileOutputStream(pkgDb), 262144);
            DeviceInfo.added(SdFileSystem.toLocation(pkgDb));
         }

         this.packageDb = new PackageDatabaseHelper();
      } catch (Throwable ex) {
         AppLogger.errorFormat("DB", "DbPkg", StringUtils.stackTraceOf(ex));
      }

      try {
         String[] fileList = null;
         File templatesDir = AppUtils2.getFilesFile("templates");
         if (!templatesDir.exists()) {
            templatesDir.mkdirs();
         }

         fileList = templatesDir.list();
         if (fileList == null || fileList.length == 0) {
            InputStream assetStream = null;

            try {
               fileList = AppUtils4.appContext.getAssets().list("templates");
            } catch (Throwable ignored) {
               fileList = null;
            }

            if (fileList != null && fileList.length > 0) {
               String[] templateFiles = fileList;
               int fileCount = fileList.length;

               for(int index = 0; index < fileCount; index++) {
                  String fileName = templateFiles[index];
                  BufferingOutputStream out = null;

                  try {
                     assetStream = ThemeUtils.openThemeStream("templates/" + fileName, false);
                     out = SdFileSystem.createOutput(new File(templatesDir, fileName), false);
                     IoUtils3.copyToStream(assetStream, out, 8192);
                  } finally {
                     IoUtils.closeQuietly(assetStream);
                  }
               }
            }
         }
      } catch (Throwable ignored) {
      }

   }

   public static void resetSequence(String table) {
      try {
         if (database != null) {
            database.delete("sqlite_sequence", "name=?", new String[]{table});
         }
      } catch (Throwable ex) {
         AppLogger.errorFormat("DB", "RAI", StringUtils.stackTraceOf(ex));
      }

   }

   public static String normalizeUri(int type, String path) {
      if (FileUrlCheck.isValidUrl(path) && (type == 1 || type == 2)) {
         int questionPos = path.lastIndexOf(63);
         if (questionPos > 0 && questionPos > path.lastIndexOf(47)) {
            path = path.substring(0, questionPos);
         }

         if (!path.endsWith("-user") && !path.endsWith("-system")) {
            return path;
         } else {
            return path.substring(0, path.lastIndexOf(45));
         }
      } else {
         return path;
      }
   }

   public static FileEntry7 createShortcut(String homePath, String linkName, String target) {
      File existing = new File(StringUtils2.joinPath(homePath, linkName + ".lnk"));
      if (existing.exists()) {
         SdFileSystem.removeFile(existing, false);
      }

      FileEntry7 link = EncryptionChecker.createLinkFile(homePath, linkName, target, true);
      DeviceInfo.added(link);
      return link;
   }

   public static FileEntry7 createSpecial(int labelId, long categoryFlag) {
      return createFromPath(LocaleHelper.getString(labelId), FileUrlCheck.archiveSet(categoryFlag));
   }

   public static FileEntry7 createFromPath(String label, String path) {
      return createShortcut(AppImpl.settings.getHomeFolder(), label, path);
   }

   public static int deleteRows(String table, String where, String[] whereArgs) {
      try {
         if (database != null) {
            return database.delete(table, where, whereArgs);
         }
      } catch (Throwable ex) {
         AppLogger.errorFormat("DB", "DEL", StringUtils.stackTraceOf(ex));
      }

      return 0;
   }

   public static String buildUri(FileEntry7 entry, String userInput) {
      String resolved = userInput;
      if (StringUtils2.isEmpty(userInput) || entry.displayName.length() > 0) {
         if (entry.displayName.length() > 0) {
            resolved = entry.displayName;
         } else {
            resolved = "<!-" + entry.getName() + "-!>";
         }
      }

      if (!entry.isLocal) {
         resolved = entry.getUri().getScheme() + ":" + resolved;
      }

      return resolved;
   }

   public static JSONArray exportPackages() throws JSONException {
      JSONArray packages = new JSONArray();
      Cursor cursor = database.query("packages", (String[])null, (String)null, (String[])null, (String)null, (String)null, "extension DESC");

      try {
         while(cursor.moveToNext()) {
            JSONObject obj = new JSONObject();
            obj.put("extension", cursor.getString(0));
            obj.put("package", cursor.getString(1));
            obj.put("classname", cursor.getString(2));
            packages.put(obj);
         }
      } finally {
         IoUtils.closeQuietly(cursor);
      }

      return packages;
   }

   public static JSONArray exportUris(int includeUser) throws JSONException {
      JSONArray uris = new JSONArray();
      String selection = includeUser == 1 ? "pid=?" : null;
      String[] selectionArgs = includeUser == 1 ? new String[]{String.valueOf(14)} : null;
      Cursor cursor = database.query("uris", (String[])null, selection, selectionArgs, (String)null, (String)null, "pid DESC, position DESC");

      try {
         Set seen = new HashSet();

         while(cursor.moveToNext()) {
            JSONObject obj = new JSONObject();
            int parentId = cursor.getInt(1);
            String label = cursor.getString(2);
            int hash = StringUtils2.hashString(parentId + label);
            if (!seen.contains(hash)) {
               obj.put("pid", parentId);
               obj.put("uri", label);
               obj.put("title", cursor.getString(3));
               obj.put("user", cursor.getString(4));
               obj.put("secret", cursor.getString(5));
               obj.put("properties", cursor.getString(6));
               uris.put(obj);
               seen.add(hash);
            }
         }
      } finally {
         IoUtils.closeQuietly(cursor);
      }

      return uris;
   }

   public static String buildKey(String prefix, String value) {
      return prefix.toLowerCase(Locale.ROOT) + ":" + StringUtils2.hashString(value);
   }

   public static PackageEntry findPackageEntry(String name, FileEntry7 rp, String uri) {
      if (database == null) {
         return null;
      } else {
         PackageEntry pe = null;
         String key = buildKey(buildUri(rp, uri), name);
         Cursor cursor = null;

         PackageEntry result;
         try {
            cursor = database.rawQuery("SELECT * FROM packages WHERE extension=?", new String[]{key});
            if (cursor.moveToFirst()) {
               String pkg = cursor.getString(1);
               String cls = cursor.getString(2);
               pe = new PackageEntry();
               pe.packageName = "" + pkg;
               pe.className = "" + cls;
               if (pkg.endsWith(":1")) {
                  pe.packageName = pkg.substring(0, pkg.length() - 2);
                  pe.flagged = true;
               }
            }

            result = pe;
         } finally {
            IoUtils.closeQuietly(cursor);
         }

         return result;
      }
   }

   public static byte[] getEncryptionKey() {
      if (AppImpl.settings.isFixedEncKey()) {
         if (AppUtils3.cachedKey == null) {
            AppUtils3.cachedKey = AppUtils3.generateKey(true);
         }

         return AppUtils3.cachedKey;
      } else {
         if (AppUtils3.cachedKeyAlt == null) {
            String keySource = "android_device_id";

            try {
               keySource = Settings.Secure.getString(AppUtils4.resolver, "android_id");
               if (StringUtils2.isEmpty(keySource)) {
                  keySource = "android_device_id";
               }
            } catch (Throwable ignored) {
               keySource = "android_device_id";
            }

            if (StringUtils2.isEmpty(keySource)) {
               keySource = "com.fenbemex";
            }

            try {
               AppUtils3.cachedKeyAlt = null;
               byte[] rawBytes = StringUtils2.getBytesOrNull(keySource, Charsets2.utf8);
               AppUtils3.cachedKeyAlt = AppUtils3.copyOfPrefix(16, rawBytes);
            } catch (Exception ex) {
               AppLogger.errorThrowable("Key16", ex);
            }
         }

         return AppUtils3.cachedKeyAlt;
      }
   }

   public static int maxPosition() {
      if (database == null) {
         return 0;
      } else {
         Cursor cursor = null;

         int max;
         try {
            cursor = database.rawQuery("SELECT MAX(position) FROM uris", (String[])null);
            cursor.moveToFirst();
            max = cursor.getInt(0);
         } finally {
            IoUtils.closeQuietly(cursor);
         }

         return max;
      }
   }

   public final synchronized boolean removeUriFromCaches(String uri) {
      if (StringUtils2.isEmpty(uri)) {
         return false;
      } else {
         String prefixGlob = "/".equals(uri) ? "/*" : uri + "/*";
         if (deleteRows("uris", "uri=? OR uri GLOB ?", new String[]{uri, prefixGlob}) <= 0) {
            return false;
         } else {
            Iterator it;
            synchronized(this.folderEntries) {
               it = this.folderEntries.keySet().iterator();

               while(it.hasNext()) {
                  String key = (String)it.next();
                  if (VolumeRegistry.isUnderPath(key, uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.pid1Entries) {
               it = this.pid1Entries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.pid2Entries) {
               it = this.pid2Entries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.pid3Entries) {
               it = this.pid3Entries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.pid4Entries) {
               it = this.pid4Entries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.pid8Entries) {
               it = this.pid8Entries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.pid5Entries) {
               it = this.pid5Entries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.pid11Entries) {
               it = this.pid11Entries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.pid12Entries) {
               it = this.pid12Entries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.pid10Entries) {
               it = this.pid10Entries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.pid9Entries) {
               it = this.pid9Entries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            synchronized(this.rootEntries) {
               it = this.rootEntries.keySet().iterator();

               while(it.hasNext()) {
                  if (VolumeRegistry.isUnderPath((String)it.next(), uri)) {
                     it.remove();
                  }
               }
            }

            return true;
         }
      }
   }

   public final synchronized void movePosition(int from, int to, int flag) {
      if (from != to) {
         int step = from - flag;

         while(step > 0 || flag == -1) {
            this.execSql("UPDATE uris SET position=CASE WHEN position=" + from + " THEN " + to + " ELSE " + "position" + (from < to ? "-1" : "+1") + " END WHERE " + "pid" + "=" + 14 + " AND " + "position" + ">=" + Math.min(from, to) + " AND " + "position" + "<=" + Math.max(from, to) + " ", (String[])null);
            if (flag == -1) {
               break;
            }

            step--;
            if (from < to) {
               from--;
               to--;
            }
         }

         this.loadCache(14);
      }
   }

   public final synchronized void loadCache(int parentId) {
      if (database == null) {
         return;
      }

      AppLogger.infoTagged("DB", "Refresh DB…");
      boolean foundExternal = true;
      boolean externalRoot = false;
      if (parentId == 14) {
         synchronized(this.rootEntries) {
            this.rootEntries.clear();
         }
      } else if (parentId == 0) {
         synchronized(this.folderEntries) {
            this.folderEntries.clear();
         }
      } else if (parentId == 1) {
         synchronized(this.pid1Entries) {
            this.pid1Entries.clear();
         }
      } else if (parentId == 2) {
         synchronized(this.pid2Entries) {
            this.pid2Entries.clear();
         }
      } else if (parentId == 3) {
         synchronized(this.pid3Entries) {
            this.pid3Entries.clear();
         }
      } else if (parentId == 4) {
         synchronized(this.pid4Entries) {
            this.pid4Entries.clear();
         }
      } else if (parentId == 8) {
         synchronized(this.pid8Entries) {
            this.pid8Entries.clear();
         }
      } else if (parentId == 5) {
         synchronized(this.pid5Entries) {
            this.pid5Entries.clear();
         }
      } else if (parentId == 11) {
         synchronized(this.pid11Entries) {
            this.pid11Entries.clear();
         }
      } else if (parentId == 12) {
         synchronized(this.pid12Entries) {
            this.pid12Entries.clear();
         }
      } else if (parentId == 10) {
         synchronized(this.pid10Entries) {
            this.pid10Entries.clear();
         }
      } else if (parentId == 9) {
         synchronized(this.pid9Entries) {
            this.pid9Entries.clear();
         }
      } else {
         synchronized(this.rootEntries) {
            this.rootEntries.clear();
         }

         synchronized(this.folderEntries) {
            this.folderEntries.clear();
         }

         synchronized(this.pid1Entries) {
            this.pid1Entries.clear();
         }

         synchronized(this.pid2Entries) {
            this.pid2Entries.clear();
         }

         synchronized(this.pid3Entries) {
            this.pid3Entries.clear();
         }

         synchronized(this.pid4Entries) {
            this.pid4Entries.clear();
         }

         synchronized(this.pid8Entries) {
            this.pid8Entries.clear();
         }

         synchronized(this.pid5Entries) {
            this.pid5Entries.clear();
         }

         synchronized(this.pid11Entries) {
            this.pid11Entries.clear();
         }

         synchronized(this.pid12Entries) {
            this.pid12Entries.clear();
         }

         synchronized(this.pid10Entries) {
            this.pid10Entries.clear();
         }

         synchronized(this.pid9Entries) {
            this.pid9Entries.clear();
         }
      }

      String[] selectionArgs = null;
      String selection = parentId >= 0 ? "pid=?" : null;
      if (parentId >= 0) {
         selectionArgs = new String[]{"" + parentId};
      }

      Cursor cursor = database.query("uris", (String[])null, selection, selectionArgs, (String)null, (String)null, "pid DESC, position ASC");
      Throwable failure;

      while(true) {
         boolean hasRow;
         try {
            hasRow = cursor.moveToNext();
         } catch (Throwable th) {
            failure = th;
            break;
         }

         if (hasRow) {
            try {
               try {
                  int curParent = cursor.getInt(1);
                  String curUri = cursor.getString(2);
                  String userVal = cursor.getString(4);
                  if (!"*fldr*".equals(userVal)) {
                     if (FileEntry9.isTimestampName(curUri)) {
                        userVal = "*fldr*";
                     } else {
                        userVal = AppUtils3.decryptSafe(userVal, getEncryptionKey());
                     }
                  }

                  String shared = cursor.getString(6);
                  if (!StringUtils2.isEmpty(shared) && shared.startsWith("##")) {
                     shared = AppUtils3.decryptWithDefault(shared.substring(2), true);
                  }

                  FileEntry9 entry = new FileEntry9(cursor.getInt(0), curParent, curUri, cursor.getString(3), userVal, AppUtils3.decryptSafe(cursor.getString(5), getEncryptionKey()), shared, cursor.getInt(7));
                  if (curParent == 0 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.folderEntries) {
                        this.folderEntries.put(curUri, entry);
                     }
                     continue;
                  } else if (curParent == 1 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.pid1Entries) {
                        this.pid1Entries.put(curUri, entry);
                     }
                     continue;
                  } else if (curParent == 2 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.pid2Entries) {
                        this.pid2Entries.put(curUri, entry);
                     }
                     continue;
                  } else if (curParent == 3 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.pid3Entries) {
                        this.pid3Entries.put(curUri, entry);
                     }
                     continue;
                  } else if (curParent == 4 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.pid4Entries) {
                        this.pid4Entries.put(curUri, entry);
                     }
                     continue;
                  } else if (curParent == 8 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.pid8Entries) {
                        this.pid8Entries.put(curUri, entry);
                     }
                     continue;
                  } else if (curParent == 5 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.pid5Entries) {
                        this.pid5Entries.put(curUri, entry);
                     }
                     continue;
                  } else if (curParent == 11 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.pid11Entries) {
                        this.pid11Entries.put(curUri, entry);
                     }
                     continue;
                  } else if (curParent == 12 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.pid12Entries) {
                        this.pid12Entries.put(curUri, entry);
                     }
                     continue;
                  } else if (curParent == 10 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.pid10Entries) {
                        this.pid10Entries.put(curUri, entry);
                     }
                     continue;
                  } else if (curParent == 9 && (parentId < 0 || parentId == curParent)) {
                     synchronized(this.pid9Entries) {
                        List<FileEntry9> list = (List)this.pid9Entries.get(curUri);
                        if (list == null) {
                           list = new ArrayList();
                        }

                        synchronized(list) {
                           list.add(entry);
                        }

                        this.pid9Entries.put(curUri, list);
                     }
                     continue;
                  } else if (curParent == 14 && (parentId < 0 || parentId == curParent)) {
                     boolean external = curUri.startsWith("content://external/");
                     if (!external) {
                        synchronized(this.rootEntries) {
                           this.rootEntries.put(curUri, entry);
                        }
                        continue;
                     }

                     externalRoot = true;
                     continue;
                  } else {
                     AppLogger.wtfTagged("DB", "Unknown uri in db --> " + entry.type + " > " + curParent + " > " + curUri);
                     continue;
                  }
               } catch (Throwable th) {
                  AppLogger.errorFormat("DB", "RCL", StringUtils.stackTraceOf(th));
                  continue;
               }
            } catch (Throwable th) {
               failure = th;
               break;
            }
         } else {
            foundExternal = externalRoot;
         }

         // reached after the last row; a stored "content://external/" root rebuilds the defaults
         IoUtils.closeQuietly(cursor);
         if (foundExternal) {
            AppImpl.volumeRegistry.invalidate();
            this.addDefaultUris((Activity)null, false, (AtomicBoolean)null, true, false);
         }

         return;
      }

      IoUtils.closeQuietly(cursor);
      throw sneakyThrow(failure);
   }

   public final synchronized boolean removeEntry(int parentId, String uri) {
      return this.removeUri(uri, parentId, true);
   }

   public final synchronized void clearByPid(int pid) {
      if (deleteRows("uris", "pid=?", new String[]{String.valueOf(pid)}) > 0) {
         if (pid == 0) {
            synchronized(this.folderEntries) {
               this.folderEntries.clear();
            }
         } else if (pid == 1) {
            synchronized(this.pid1Entries) {
               this.pid1Entries.clear();
            }
         } else if (pid == 2) {
            synchronized(this.pid2Entries) {
               this.pid2Entries.clear();
            }
         } else if (pid == 3) {
            synchronized(this.pid3Entries) {
               this.pid3Entries.clear();
            }
         } else if (pid == 4) {
            synchronized(this.pid4Entries) {
               this.pid4Entries.clear();
            }
         } else if (pid == 8) {
            synchronized(this.pid8Entries) {
               this.pid8Entries.clear();
            }
         } else if (pid == 5) {
            synchronized(this.pid5Entries) {
               this.pid5Entries.clear();
            }
         } else if (pid == 11) {
            synchronized(this.pid11Entries) {
               this.pid11Entries.clear();
            }
         } else if (pid == 12) {
            synchronized(this.pid12Entries) {
               this.pid12Entries.clear();
            }
         } else if (pid == 10) {
            synchronized(this.pid10Entries) {
               this.pid10Entries.clear();
            }
         } else if (pid == 9) {
            synchronized(this.pid9Entries) {
               this.pid9Entries.clear();
            }
         } else if (pid == 14) {
            synchronized(this.rootEntries) {
               this.rootEntries.clear();
            }
         } else {
            AppLogger.infoTagged("DB", "Unknown parent in db --> " + pid);
         }

         this.notifyChanged(pid);
      }

   }

   public final synchronized boolean removeUri(String uri, int pid, boolean doNotify) {
      if (deleteRows("uris", "uri=? AND pid=?", new String[]{uri, String.valueOf(pid)}) <= 0) {
         return false;
      } else {
         if (pid == 0) {
            synchronized(this.folderEntries) {
               this.folderEntries.remove(uri);
            }
         } else if (pid == 1) {
            synchronized(this.pid1Entries) {
               this.pid1Entries.remove(uri);
            }
         } else if (pid == 2) {
            synchronized(this.pid2Entries) {
               this.pid2Entries.remove(uri);
            }
         } else if (pid == 3) {
            synchronized(this.pid3Entries) {
               this.pid3Entries.remove(uri);
            }
         } else if (pid == 4) {
            synchronized(this.pid4Entries) {
               this.pid4Entries.remove(uri);
            }
         } else if (pid == 8) {
            synchronized(this.pid8Entries) {
               this.pid8Entries.remove(uri);
            }
         } else if (pid == 5) {
            synchronized(this.pid5Entries) {
               this.pid5Entries.remove(uri);
            }
         } else if (pid == 11) {
            synchronized(this.pid11Entries) {
               this.pid11Entries.remove(uri);
            }
         } else if (pid == 12) {
            synchronized(this.pid12Entries) {
               this.pid12Entries.remove(uri);
            }
         } else if (pid == 10) {
            synchronized(this.pid10Entries) {
               this.pid10Entries.remove(uri);
            }
         } else if (pid == 9) {
            synchronized(this.pid9Entries) {
               this.pid9Entries.remove(uri);
            }
         } else if (pid == 14) {
            synchronized(this.rootEntries) {
               this.rootEntries.remove(uri);
            }
         } else {
            AppLogger.infoTagged("DB", "Unknown uri in db --> " + pid + " > " + uri);
         }

         if (doNotify) {
            this.notifyChanged(pid);
         }

         int listenerIndex = 0;
         int listenerCount = this.listeners.size();

         while(listenerIndex < listenerCount) {
            ((StatusListener)this.listeners.get(listenerIndex)).onStatus(pid, uri);
            ++listenerIndex;
         }

         return true;
      }
   }

   public final synchronized FileEntry9 addEntry(FileEntry9 entry) {
      if (database == null) {
         return null;
      }

      if (entry.flags == 14) {
         String key = entry.source.toString();
         if (this.mapFor(14).containsKey(key)) {
            return null;
         }
      }

      entry.extra = maxPosition() + 1;
      String normalized = entry.source.toString();
      int flags = entry.flags;
      normalized = normalizeUri(flags, normalized);
      ContentValues values = toContentValues(flags, normalized, entry.getLabel(), entry.mode, entry.shared, entry.content, entry.extra);
      int rowId = (int)database.insert("uris", (String)null, values);
      if (rowId < 0) {
         return null;
      }

      entry.type = rowId;
      if (flags == 0) {
         synchronized(this.folderEntries) {
            this.folderEntries.put(normalized, entry);
         }
      } else if (flags == 1) {
         synchronized(this.pid1Entries) {
            this.pid1Entries.put(normalized, entry);
         }
      } else if (flags == 2) {
         synchronized(this.pid2Entries) {
            this.pid2Entries.put(normalized, entry);
         }
      } else if (flags == 3) {
         synchronized(this.pid3Entries) {
            this.pid3Entries.put(normalized, entry);
         }
      } else if (flags == 4) {
         synchronized(this.pid4Entries) {
            this.pid4Entries.put(normalized, entry);
         }
      } else if (flags == 8) {
         synchronized(this.pid8Entries) {
            this.pid8Entries.put(normalized, entry);
         }
      } else if (flags == 5) {
         synchronized(this.pid5Entries) {
            this.pid5Entries.put(normalized, entry);
         }
      } else if (flags == 11) {
         synchronized(this.pid11Entries) {
            this.pid11Entries.put(normalized, entry);
         }
      } else if (flags == 12) {
         synchronized(this.pid12Entries) {
            this.pid12Entries.put(normalized, entry);
         }
      } else if (flags == 10) {
         synchronized(this.pid10Entries) {
            this.pid10Entries.put(normalized, entry);
         }
      } else if (flags == 9) {
         synchronized(this.pid9Entries) {
            List<FileEntry9> list9 = (List)this.pid9Entries.get(normalized);
            if (list9 == null) {
               list9 = new ArrayList();
            }

            synchronized(list9) {
               list9.add(entry);
            }

            this.pid9Entries.put(normalized, list9);
         }
      } else if (flags == 14) {
         synchronized(this.rootEntries) {
            this.rootEntries.put(normalized, entry);
         }

         VolumeRegistry.registerRoot(normalized);
      } else {
         AppLogger.infoTagged("DB", "Unknown uri in db --> " + flags + " > " + entry.source);
      }

      this.notifyChanged(flags);
      int listenerIndex = 0;

      for(int listenerCount = this.listeners.size(); listenerIndex < listenerCount; listenerIndex++) {
         ((StatusListener)this.listeners.get(listenerIndex)).onError(flags, normalized);
      }

      return entry;
   }

   public final boolean isUsbMounted(String path) {
      long nowMs = System.currentTimeMillis();
      if (this.lastRefreshTime <= 0L || nowMs > this.lastRefreshTime + 3000L) {
         this.lastRefreshTime = nowMs;

         try {
            this.cachedEntries.clear();
            Collection<FileEntry9> values = this.getRootValues();
            if (values != null) {
               this.cachedEntries.addAll(values);
            }
         } catch (Throwable ex) {
            AppLogger.debugFormat("DB", "CACHE_B", StringUtils.stackTraceOf(ex));
         }
      }

      int idx = 0;

      for(int count = this.cachedEntries.size(); idx < count; idx++) {
         FileEntry9 entry = (FileEntry9)this.cachedEntries.get(idx);
         boolean usbFlag = "usb".equalsIgnoreCase(entry.mode) || "1".equals(entry.getProperty("usb"));
         if (usbFlag && entry.source.toString().equals(path)) {
            return true;
         }
      }

      return false;
   }

   public final synchronized boolean deleteUriTree(int parentId, String path) {
      StringBuilder where = new StringBuilder();
      List<String> args = new ArrayList();
      if (parentId >= 0) {
         where.append("pid=?");
         args.add(String.valueOf(parentId));
      }

      CallerInfo selected = AppImpl.volumeRegistry.getVolume(path);
      Set<CallerInfo> protectedDefs = new HashSet();
      protectedDefs.add(new CallerInfo("/data/data/home", 2, "home", 0));
      protectedDefs.add(new CallerInfo(VolumeRegistry.appHomeRoot, 2, "home", 0));
      protectedDefs.add(new CallerInfo(AppImpl.settings.getHomeFolder(), 2, "home", 0));
      protectedDefs.addAll(AppImpl.volumeRegistry.getVolumes(true));
      Iterator defIterator = protectedDefs.iterator();

      while(defIterator.hasNext()) {
         CallerInfo def = (CallerInfo)defIterator.next();
         if (!def.equals(selected)) {
            if (where.length() > 0) {
               where.append(" AND ");
            }

            where.append("uri<>?");
            args.add(def.path);
            if (!"/".equals(def.path)) {
               where.append(" AND uri NOT GLOB ?");
               args.add(def.path + "/*");
            }
         }
      }

      if (where.length() > 0) {
         where.append(" AND ");
      }

      where.append("(uri=? OR uri GLOB ?)");
      args.add(path);
      args.add("/".equals(path) ? "/*" : path + "/*");
      if (deleteRows("uris", where.toString(), (String[])args.toArray(new String[0])) <= 0) {
         return false;
      } else {
         this.loadCache(parentId);
         this.notifyChanged(parentId);
         return true;
      }
   }

   public final void importUris(JSONArray entries, boolean merge) {
      if (entries != null && database != null) {
         int limit = Math.min(entries.length(), 500);
         if (limit > 0) {
            List deleteUris = new ArrayList();
            List rows = new ArrayList();

            for(int index = 0; index < limit; ++index) {
               JSONObject obj = entries.optJSONObject(index);
               int pid = obj.optInt("pid");
               String uri = obj.optString("uri");
               String key = pid + ":" + uri;
               if (!rows.contains(key)) {
                  rows.add(key);
                  if (merge) {
                     deleteUris.add(uri);
                  }

                  rows.add("" + pid);
                  rows.add(uri);
                  rows.add(obj.optString("title"));
                  rows.add(obj.optString("user"));
                  rows.add(obj.optString("secret"));
                  rows.add(obj.optString("properties"));
               }
            }

            synchronized(this.rootEntries) {
               for (String rootUri : (Set<String>)this.rootEntries.keySet()) {
                  FileEntry9 rootEntry = (FileEntry9)this.rootEntries.get(rootUri);
                  int pid = rootEntry.flags;
                  String key = pid + ":" + rootUri;
                  if (rows.contains(key)) {
                     continue;
                  }

                  rows.add(key);
                  rows.add("" + pid);
                  rows.add(rootUri);
                  if (merge) {
                     deleteUris.add(rootUri);
                  }
                  rows.add(rootEntry.getLabel());
                  rows.add(rootEntry.mode);
                  rows.add(rootEntry.shared);
                  rows.add(rootEntry.content);
               }
            }

            if (merge) {
               String[] uriArgs = (String[])deleteUris.toArray(new String[0]);
               database.delete("uris", "pid=14 AND uri IN (" + (new String(new char[uriArgs.length - 1])).replace("\u0000", "?,") + "?)", uriArgs);
            } else {
               resetSequence("uris");
               deleteRows("uris", (String)null, (String[])null);
            }

            int total = rows.size();
            List params = new ArrayList();
            int maxPos = maxPosition();
            int position = total / 7 + maxPos + 1;
            StringBuilder builder = new StringBuilder();
            int index = 0;

            // each row takes 7 slots: key, pid, uri, title, user, secret, properties
            while(index < total) {
               int pid = Integer.parseInt((String)rows.get(index + 1));
               if (!builder.toString().isEmpty()) {
                  builder.append(" UNION ALL");
               }

               builder.append(" SELECT ").append(pid).append(",?,?,?,?,?,");
               builder.append(position);
               params.add(rows.get(index + 2));
               params.add(rows.get(index + 3));
               params.add(rows.get(index + 4));
               params.add(rows.get(index + 5));
               params.add(rows.get(index + 6));
               index += 7;
               // flush every 20 rows and after the last one
               if (index > 0 && index % 140 == 0 || rows.size() == index) {
                  String query = "INSERT INTO uris (pid,uri,title,user,secret,properties,position)" + builder;
                  String[] queryArgs = (String[])params.toArray(new String[0]);
                  this.execSql(query, queryArgs);
                  builder = new StringBuilder();
                  params.clear();
               }

               position--;
            }

            this.reload();
            this.notifyChanged(14);
         }
      }

   }

   public final synchronized void updateEntry(FileEntry9 entry) {
      this.syncEntry(entry, true);
   }

   public final FileEntry9 getEntry(int flags, String uri) {
      if (StringUtils2.isEmpty(uri)) {
         return null;
      } else {
         Map<String, FileEntry9> map = this.mapFor(flags);
         return map.get(uri);
      }
   }

   public final void addHomeShortcuts(List roots) {
      try {
         if (roots == null) {
            roots = AppImpl.volumeRegistry.getVolumes(true);
         }

         Iterator iterator = roots.iterator();

         while(iterator.hasNext()) {
            CallerInfo item = (CallerInfo)iterator.next();
            String rootPath = item.path;
            if ("/".equals(rootPath)) {
               continue;
            }

            String rootName = item.label;
            FileEntry9 entry = this.getEntry(14, rootPath);
            if (entry != null) {
               rootName = entry.getLabel();
            }

            createFromPath(rootName, rootPath);
            String androidDir = StringUtils2.joinPath(rootPath, "Android");
            String dataDirName = "data\u200e";
            String androidDataLink = StringUtils2.joinPath(androidDir, "data\u200e");
            String[] dataDirEntries = (new File(androidDataLink)).list();
            if (dataDirEntries == null || dataDirEntries.length < 5) {
               dataDirName = "data";
               androidDataLink = StringUtils2.joinPath(androidDir, "data");
            }

            String capitalizedName = StringUtils2.capitalizeWords(dataDirName);
            if (rootPath.equals(VolumeRegistry.getExternalPath())) {
               createFromPath(capitalizedName, androidDataLink);
            }

            createShortcut(androidDir, capitalizedName, androidDataLink);
         }

         createFromPath(LocaleHelper.getString(R.string.download), VolumeRegistry.getDownloadDir());
         if (DeviceInfo.isModernSdk() && createSpecial(R.string.media_image, 16384L) != null) {
            if (DeviceInfo.isLargeScreen()) {
               createSpecial(R.string.recent_files, 134217728L);
            }
            createSpecial(R.string.media_video, 65536L);
            createSpecial(R.string.media_audio, 32768L);
            if (DeviceInfo.isLargeScreen()) {
               createSpecial(R.string.media_document, 131072L);
            }
            createSpecial(R.string.media_app, 2097152L);
         }
      } catch (Throwable ex) {
         AppLogger.warnFormat("DB", "HOME", StringUtils.stackTraceOf(ex));
      }

   }

   public final synchronized FileEntry9 insertEntry(int parentId, String uri, String title, String path, String author, String year) {
      FileEntry9 entry = new FileEntry9(0, parentId, uri, title, path, author, year, 0);
      return this.addEntry(entry);
   }

   public final synchronized void syncEntry(FileEntry9 entry, boolean notify) {
      if (entry != null) {
         if (this.updateRow(entry.type, entry.flags, entry.source.toString(), entry.getLabel(), entry.mode, entry.shared, entry.content, entry.extra)) {
            this.loadCache(entry.flags);
            if (notify) {
               this.notifyChanged(entry.flags);
            }
         }
      }
   }

   public final synchronized void addFileEntries(LinkedHashSet nameFlagList, boolean shouldNotify) {
      if (nameFlagList.size() != 0) {
         deleteRows("uris", "pid=?", new String[]{String.valueOf(8)});
         int position = this.maxPosition() + 1;
         StringBuilder sqlBuilder = new StringBuilder();
         List<String> params = new ArrayList();

         for(Iterator itemIterator = nameFlagList.iterator(); itemIterator.hasNext();) {
            Object obj = itemIterator.next();
            if (obj != null) {
               sqlBuilder.append(sqlBuilder.length() > 0 ? " UNION ALL" : "");
               sqlBuilder.append(" SELECT ").append(8).append(",?,'','','',?,");
               sqlBuilder.append(position);
               ++position;
               params.add("" + obj);
               boolean addFlag = obj instanceof NamedFlag && !((NamedFlag)obj).flag;
               params.add(addFlag ? "file=1" : "");
            }
         }

         sqlBuilder.insert(0, "INSERT INTO uris (pid,uri,title,user,secret,properties,position)");
         this.execSql(sqlBuilder.toString(), (String[])params.toArray(new String[0]));
         if (shouldNotify) {
            this.loadCache(8);
            this.notifyChanged(8);
         }

      }
   }

   public final synchronized void reload() {
      this.loadCache(-1);
   }

   public final synchronized boolean updateRow(int id, int parentId, String uri, String title, String path, String secret, String desc, int width) {
      if (database == null) {
         return false;
      } else {
         String[] whereArgs = new String[]{Integer.toString(id)};
         ContentValues values = toContentValues(parentId, uri, title, path, secret, desc, width);
         int updated = database.update("uris", values, "id=?", whereArgs);
         if (updated > 0) {
            if (parentId == 14) {
               VolumeRegistry.registerRoot(uri);
            }

            return true;
         } else {
            return false;
         }
      }
   }

   public final synchronized boolean updateComments(String oldRoot, String newRoot, boolean folderMode) {
      if (StringUtils2.isEmpty(oldRoot)) {
         return false;
      } else {
         try {
            List<Map<String, FileEntry9>> tables = new ArrayList();
            tables.add(this.pid10Entries);
            tables.add(this.rootEntries);
            tables.add(this.folderEntries);
            tables.add(this.pid5Entries);
            tables.add(this.pid11Entries);
            tables.add(this.pid12Entries);
            int index = 0;

            for(int count = tables.size(); index < count; ++index) {
               Map<String, FileEntry9> map = (Map)tables.get(index);
               synchronized(map) {
                  // updating an entry reloads its map, so walk a copy of the keys
                  for (String key : new ArrayList<String>(map.keySet())) {
                     if (folderMode && VolumeRegistry.isUnderPath(key, oldRoot) || key.equals(oldRoot)) {
                        FileEntry9 entry = (FileEntry9)map.get(key);
                        if (entry != null) {
                           String updatedUri = newRoot + key.substring(oldRoot.length());
                           entry.source = new ErrorReporter2(updatedUri);
                           this.updateEntry(entry);
                        }
                     }
                  }
               }
            }
         } catch (Throwable ex) {
            AppLogger.errorFormat("DB", "UPDATE_COMMENT", StringUtils.stackTraceOf(ex));
         }

         this.removeUriFromCaches(oldRoot);
         return true;
      }
   }

   public final void refreshAll(Activity activity, boolean z, AtomicBoolean refreshFlag, boolean showWaiting, boolean addShortcuts) {
      if (database != null) {
         AppImpl.volumeRegistry.invalidate();
         if (activity != null) {
            if (showWaiting) {
               TaskRunner.startWaiting(activity, true, true, new RefreshRunnable(this, activity, z, refreshFlag, addShortcuts));
            } else {
               InterruptibleThread runnable = new InterruptibleThread(new RefreshRunnable(this, activity, z, refreshFlag, addShortcuts));
               runnable.start();
            }
         } else {
            this.addDefaultUris((Activity)null, z, refreshFlag, false, addShortcuts);
         }

      }
   }

   public final void addDefaultUris(Activity activity, boolean keepRoot, AtomicBoolean refreshFlag, boolean addedAll, boolean addDefaultShortcuts) {
      final int viewMode = ViewDefaults.viewMode(4);
      final int viewMode2 = ViewDefaults.viewMode(32);
      int view3 = ViewDefaults.viewMode(64);
      final int viewMode4 = ViewDefaults.viewMode(16);
      if (database != null) {
         try {
            Map<String, ViewSettings> uriDefaults = new LinkedHashMap();
            boolean filesAvailable = PackageHelper.isAvailable(FileUrlCheck.apkSet(1073741824L));
            String key;
            String name;
            String var = "view=" + viewMode4;

            ViewSettings settings;
            if (filesAvailable) {
               key = FileUrlCheck.archiveSet(1073741824L);
               name = FileUrlCheck.labelFor(1073741824L);
               settings = new ViewSettings(name, "sort=4\nsort_sections=true\nsort_group_parents=false", var);
               uriDefaults.put(key, settings);
            }

            filesAvailable = PackageHelper.isAvailable(FileUrlCheck.apkSet(536870912L));
            if (filesAvailable) {
               key = FileUrlCheck.archiveSet(536870912L);
               name = FileUrlCheck.labelFor(536870912L);
               settings = new ViewSettings(name, "sort=4\nsort_sections=true\nsort_group_parents=false", var);
               uriDefaults.put(key, settings);
            }

            filesAvailable = PackageHelper.isAvailable(FileUrlCheck.apkSet(8589934592L));
            if (filesAvailable) {
               key = FileUrlCheck.archiveSet(8589934592L);
               name = FileUrlCheck.labelFor(8589934592L);
               settings = new ViewSettings(name, "sort=4\nsort_sections=true\nsort_group_parents=false", var);
               uriDefaults.put(key, settings);
            } else {
               filesAvailable = PackageHelper.isAvailable(FileUrlCheck.apkSet(17179869184L));
               if (filesAvailable) {
                  key = FileUrlCheck.archiveSet(17179869184L);
                  name = FileUrlCheck.labelFor(17179869184L);
                  settings = new ViewSettings(name, "sort=4\nsort_sections=true\nsort_group_parents=false", var);
                  uriDefaults.put(key, settings);
               }
            }

            filesAvailable = PackageHelper.isAvailable(FileUrlCheck.apkSet(68719476736L));
            if (filesAvailable) {
               key = FileUrlCheck.archiveSet(68719476736L);
               name = FileUrlCheck.labelFor(68719476736L);
               settings = new ViewSettings(name, "sort=4\nsort_sections=true\nsort_group_parents=false", var);
               uriDefaults.put(key, settings);
            }

            filesAvailable = PackageHelper.isAvailable(FileUrlCheck.apkSet(34359738368L));
            if (filesAvailable) {
               key = FileUrlCheck.archiveSet(34359738368L);
               name = FileUrlCheck.labelFor(34359738368L);
               settings = new ViewSettings(name, "sort=4\nsort_sections=true\nsort_group_parents=false", var);
               uriDefaults.put(key, settings);
            }

            filesAvailable = PackageHelper.isAvailable(FileUrlCheck.apkSet(268435456L));
            if (filesAvailable) {
               key = FileUrlCheck.archiveSet(268435456L);
               name = FileUrlCheck.labelFor(268435456L);
               settings = new ViewSettings(name, "sort=4\nsort_sections=true\nsort_group_parents=false", var);
               uriDefaults.put(key, settings);
            }

            key = FileUrlCheck.archiveSet(4194304L);
            name = LocaleHelper.getString(R.string.trash);
            settings = new ViewSettings(name, "sort=8", "");
            uriDefaults.put(key, settings);
            if (DeviceInfo.isLargeScreen()) {
               key = FileUrlCheck.archiveSet(134217728L);
               name = FileUrlCheck.labelFor(134217728L);
               settings = new ViewSettings(name, "sort=4\nsort_dot_files_first=false\nsort_folders_first=false\nsort_sections=true", "view=" + view3);
               uriDefaults.put(key, settings);
            }

            if (DeviceInfo.isLargeScreen()) {
               key = FileUrlCheck.archiveSet(8192L);
               name = FileUrlCheck.labelFor(8192L);
               settings = new ViewSettings(name, "sort=4\nsort_sections=true", "view=" + view3);
               uriDefaults.put(key, settings);
            }

            key = FileUrlCheck.archiveSet(2097152L);
            name = LocaleHelper.getString(R.string.media_app);
            settings = new ViewSettings(name, "sort=4\nsort_sections=true", "view=" + viewMode4);
            uriDefaults.put(key, settings);
            if (DeviceInfo.isTelevision()) {
               key = FileUrlCheck.archiveSet(1048576L);
               name = FileUrlCheck.labelFor(1048576L);
               settings = new ViewSettings(name, "sort_sections=true", "");
               uriDefaults.put(key, settings);
            }

            if (DeviceInfo.isTelevision() || DeviceInfo.isLargeScreen()) {
               key = FileUrlCheck.archiveSet(131072L);
               name = FileUrlCheck.labelFor(131072L);
               settings = new ViewSettings(name, "sort=4\nsort_sections=false\nsort_group_parents=false", "view=" + viewMode2);
               uriDefaults.put(key, settings);
               key = FileUrlCheck.archiveSet(262144L);
               name = FileUrlCheck.labelFor(262144L);
               settings = new ViewSettings(name, "sort=6\nsort_sections=false\nsort_group_parents=false", "");
               uriDefaults.put(key, settings);
               key = FileUrlCheck.archiveSet(524288L);
               name = FileUrlCheck.labelFor(524288L);
               settings = new ViewSettings(name, "sort_sections=false\nsort_group_parents=false", "view=" + viewMode4);
               uriDefaults.put(key, settings);
            }

            key = FileUrlCheck.archiveSet(16384L);
            name = FileUrlCheck.labelFor(16384L);
            settings = new ViewSettings(name, "sort=4\nsort_sections=false\nsort_group_parents=true", "view=" + viewMode2);
            uriDefaults.put(key, settings);
            key = FileUrlCheck.archiveSet(65536L);
            name = FileUrlCheck.labelFor(65536L);
            settings = new ViewSettings(name, "sort=4\nsort_sections=false\nsort_group_parents=false", "view=" + viewMode2);
            uriDefaults.put(key, settings);
            key = FileUrlCheck.archiveSet(32768L);
            name = FileUrlCheck.labelFor(32768L);
            settings = new ViewSettings(name, "sort=4\nsort_sections=false\nsort_group_albums=true\nsort_group_parents=false", "");
            uriDefaults.put(key, settings);
            key = VolumeRegistry.getDownloadDir();
            name = LocaleHelper.getString(R.string.download);
            settings = new ViewSettings(name, "sort=4\nsort_group_parents=false\nsort_folders_first=false\nsort_files_first=false\nsort_dot_files_first=false\nsort_sections=true\nsort_recursive=false", "");
            uriDefaults.put(key, settings);
            List<CallerInfo> discovered = AppImpl.volumeRegistry.getVolumes(true);
            Collections.reverse(discovered);
            Iterator mountIterator = discovered.iterator();

            while(mountIterator.hasNext()) {
               CallerInfo mountDef = (CallerInfo)mountIterator.next();
               int viewFlags = mountDef.type == 1 ? view3 : viewMode;
               String sortValue = "sort=" + 0 + "\n" + "sort_sections" + "=false";
               String viewValue = "view=" + viewFlags;
               uriDefaults.put(mountDef.path, new ViewSettings(mountDef.label, sortValue, viewValue));
            }

            String home = VolumeRegistry.appHomeRoot;
            File homeFile = new File(home);
            if (!ThreadUtils.fileExists(homeFile)) {
               SdFileSystem.createDirs(homeFile);
            }

            if (ThreadUtils.fileExists(homeFile)) {
               key = homeFile.getPath();
               name = LocaleHelper.getString(R.string.home);
               String sortConfig = "sort=" + 6 + "\n" + "sort_group_parents" + "=false\n" + "sort_sections" + "=true";
               String viewConfig = "view=" + viewMode + "\n" + "width" + "=" + (DisplayUtils.getScreenSize().x / 2 - DisplayUtils.spacing * 5 - (AppImpl.storage.isFixedDrawer() ? DisplayUtils.getCellWidth() : 0));
               settings = new ViewSettings(name, sortConfig, viewConfig);
               uriDefaults.put(key, settings);
            }

            if (addDefaultShortcuts) {
               this.addHomeShortcuts(discovered);
            }

            if (refreshFlag == null) {
               String[] protectedUris = (String[])uriDefaults.keySet().toArray(new String[0]);
               if (addedAll) {
                  String[] rootUris = new String[]{"content://external/audio", "content://external/video", "content://external/image", "content://external/document", "content://external/archive", "content://external/apk", "content://external/app", "content://external/all", "content://external/all/folders", "content://user/package", "content://system/package"};
                  database.delete("uris", "uri IN (" + (new String(new char[rootUris.length - 1])).replace("\u0000", "?,") + "?)", rootUris);
               }

               database.delete("uris", "pid=14 AND uri IN (" + (new String(new char[protectedUris.length - 1])).replace("\u0000", "?,") + "?)", protectedUris);
            } else if (refreshFlag.get()) {
               resetSequence("uris");
               database.delete("uris", (String)null, (String[])null);
            } else {
               database.delete("uris", "pid=?", new String[]{String.valueOf(14)});
            }

            int nextPos = maxPosition();
            int startPos = nextPos + 1;
            int[] pidOrder = new int[]{14, 2, 1};
            String rootView = "view=" + viewMode + "\n" + "width" + "=" + (DisplayUtils.getScreenSize().x / 2 - DisplayUtils.spacing * 5 - (AppImpl.storage.isFixedDrawer() ? DisplayUtils.getCellWidth() : 0));
            String rootUri = FileUrlCheck.archiveSet(68719476738L);
            StringBuilder rootBuilder = new StringBuilder();
            List<String> rootParams = new ArrayList();
            rootBuilder.append(rootBuilder.length() > 0 ? " UNION ALL" : "").append(" SELECT ").append(1).append(",?,?,'").append("").append("','").append("").append("',?,");
            nextPos += 2;
            rootBuilder.append(startPos);
            rootParams.add(rootUri);
            rootParams.add("");
            rootParams.add(rootView);
            rootBuilder.insert(0, "INSERT INTO uris (pid,uri,title,user,secret,properties,position)");
            this.execSql(rootBuilder.toString(), (String[])rootParams.toArray(new String[0]));
            int pidIndex = 0;

            for(int pidCount = pidOrder.length; pidIndex < pidCount; ++pidIndex) {
               int pid = pidOrder[pidIndex];
               StringBuilder builder = new StringBuilder();
               List<String> paramsList = new ArrayList();

               for (String uri : uriDefaults.keySet()) {
                  ViewSettings defaults = (ViewSettings)uriDefaults.get(uri);
                  if (defaults != null && (pid != 2 || !defaults.sortSettings.isEmpty()) && (pid != 1 || !defaults.viewConfig.isEmpty())) {
                     boolean isVirtualUri = uri.startsWith("/*");
                     String mode = isVirtualUri ? "*fldr*" : "";
                     String user = isVirtualUri ? "0" : "";
                     builder.append(builder.length() > 0 ? " UNION ALL" : "");
                     builder.append(" SELECT ").append(pid).append(",?,?,'").append(mode).append("','").append(user).append("',?,");
                     builder.append(nextPos);
                     ++nextPos;
                     paramsList.add(uri);
                     String titleValue = pid == 14 ? defaults.title : "";
                     paramsList.add(titleValue);
                     String configValue = pid == 2 ? defaults.sortSettings : (pid == 1 ? defaults.viewConfig : "");
                     paramsList.add(configValue);
                  }
               }

               builder.insert(0, "INSERT INTO uris (pid,uri,title,user,secret,properties,position)");
               this.execSql(builder.toString(), (String[])paramsList.toArray(new String[0]));
               if (activity != null) {
                  activity.runOnUiThread(new ActivityRunnable(this, keepRoot, pid));
               }
            }

            if (activity != null) {
               activity.runOnUiThread(new UpdateRunnable(this, keepRoot, (byte)2));
            }

            return;
         } catch (Throwable e) {
            AppLogger.errorFormat("DB", "Add default uris", StringUtils.stackTraceOf(e));
         }

      }
   }

   public final void insertFileRow(FileEntry7 entry) {
      int pathHash = StringUtils2.hashString(entry.getPath());
      SQLiteDatabase db = database;
      int id = entry.id;
      String name = entry.name;
      boolean isFolder = entry.isFolder;
      long size = entry.size;
      long modified = entry.modified;
      ContentValues values;
      synchronized(this) {
         values = new ContentValues();
         values.put("id", id);
         values.put("pid", pathHash);
         values.put("name", name);
         values.put("size", isFolder ? -1L : Math.max(0L, size));
         values.put("modified", modified);
         values.put("properties", "");
      }

      db.insertWithOnConflict("files", (String)null, values, 5);
   }

   public final boolean shouldShowPath(String path) {
      return AppImpl.settings.isShowHidden()?true:lookup(8192L, path, 3).equals(Boolean.FALSE);
   }

   public final synchronized ContentValues toContentValues(int pid, String uri, String title, String path, String user, String desc, int width) {
      ContentValues values = new ContentValues();
      values.put("pid", pid);
      values.put("uri", uri);
      values.put("title", title);
      String userValue = "*fldr*".equals(path) ? path : AppUtils3.encryptString(path, getEncryptionKey());
      values.put("user", userValue);
      values.put("secret", AppUtils3.encryptString(user, getEncryptionKey()));
      values.put("properties", "##".concat(AppUtils3.encodeText(desc)));
      values.put("position", width);
      return values;
   }

   public final void notifyChanged(int pid) {
      int index = 0;

      for(int count = this.listeners.size(); index < count; ++index) {
         ((StatusListener)this.listeners.get(index)).onProgress(pid, 50);
      }

   }

   public final synchronized void execSql(String query, String[] args) {
      if (database == null) {
         return;
      }

      if (args == null) {
         database.execSQL(query);
      } else {
         database.execSQL(query, args);
      }

   }

   public final Collection getRootValues() {
      synchronized(this.rootEntries) {
         return new ArrayList(this.rootEntries.values());
      }
   }

   public final FileEntry9 getOrNewEntry(String uri) {
      FileEntry9 entry = null;
      synchronized(this.pid10Entries) {
         entry = (FileEntry9)this.pid10Entries.get(uri);
         if (entry == null) {
            entry = new FileEntry9(0, 10, uri, "", "", "", "", 0);
         }
      }

      return entry;
   }

   public final Map mapFor(int flags) {
      if (flags == 0) {
         return this.folderEntries;
      } else if (flags == 1) {
         return this.pid1Entries;
      } else if (flags == 2) {
         return this.pid2Entries;
      } else if (flags == 3) {
         return this.pid3Entries;
      } else if (flags == 4) {
         return this.pid4Entries;
      } else if (flags == 8) {
         return this.pid8Entries;
      } else if (flags == 5) {
         return this.pid5Entries;
      } else if (flags == 11) {
         return this.pid11Entries;
      } else if (flags == 12) {
         return this.pid12Entries;
      } else if (flags == 10) {
         return this.pid10Entries;
      } else if (flags == 9) {
         return this.pid9Entries;
      } else {
         return (Map)(flags == 14 ? this.rootEntries : new HashMap(0));
      }
   }

   public final FileEntry9 findEntry(String source) {
      FileEntry9 entry = null;
      if (source != null) {
         entry = (FileEntry9)this.lookup(8192L, source, 0);
         if (entry != null) {
            CallerInfo item = AppImpl.volumeRegistry.getVolume(source);
            if (item == null || !VolumeRegistry.isUnderPath(entry.source.toString(), item.path)) {
               if (StringUtils2.isEmpty(entry.shared)) {
                  entry = null;
               }
            }
         }
      }

      return entry;
   }

   public final List getTabs() {
      SettingsStore settings = AppImpl.settings;
      ArrayList tabs = settings.tabs;
      if (tabs == null) {
         tabs = StringUtils2.splitToList('\\', 0, 0, settings.preferences.getString("tabs", ""));
         settings.tabs = tabs;
      }

      if (tabs.size() == 0) {
         synchronized(this.pid4Entries) {
            return new ArrayList<>(this.pid4Entries.keySet());
         }
      }

      return tabs;
   }

   public final Object lookup(long category, String path, int kind) {
      String lookupPath = kind == 1 && AppImpl.settings.isStartInRoot() ? "/" : path;
      Map<String, FileEntry9> map = this.mapFor(kind);
      String normalized = normalizeUri(kind, lookupPath);
      FileEntry9 entry = (FileEntry9)map.get(normalized);
      if (entry == null) {
         for (String key : map.keySet()) {
            if (VolumeRegistry.isUnderPath(normalized, key)) {
               entry = (FileEntry9)map.get(key);
               if (entry != null && kind == 2 && !entry.getPropertyOrDefault("sort_recursive", "true").equals("true") && !normalized.equals(key)) {
                  entry = null;
                  continue;
               }

               break;
            }
         }
      }

      switch (kind) {
         default:
            return entry;
         case 2:
            QueryRequest dd = QueryRequest.defaults();
            if (entry == null) {
               return dd;
            }

            String sortDefault = "" + dd.sortMode;
            String sortMode = entry.getPropertyOrDefault("sort", sortDefault);
            int sortValue = AppUtils4.parseIntOr(dd.sortMode, sortMode);
            int sortIndex = Math.min(9, sortValue);
            dd.sortMode = (new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9})[sortIndex];
            dd.foldersFirst = entry.getPropertyOrDefault("sort_folders_first", String.valueOf(dd.foldersFirst)).equals("true");
            dd.filesFirst = entry.getPropertyOrDefault("sort_files_first", String.valueOf(dd.filesFirst)).equals("true");
            dd.dotFilesFirst = entry.getPropertyOrDefault("sort_dot_files_first", String.valueOf(dd.dotFilesFirst)).equals("true");
            dd.alphanumeric = entry.getPropertyOrDefault("sort_alphanumeric", String.valueOf(dd.alphanumeric)).equals("true");
            dd.sections = entry.getPropertyOrDefault("sort_sections", String.valueOf(dd.sections)).equals("true");
            dd.groupParents = entry.getPropertyOrDefault("sort_group_parents", category != 16384L && category != 131072L ? "false" : "true").equals("true");
            dd.groupAlbums = entry.getPropertyOrDefault("sort_group_albums", category == 32768L ? "true" : "false").equals("true");
            dd.recursive = entry.getPropertyOrDefault("sort_recursive", String.valueOf(dd.recursive)).equals("true");
            return dd;
         case 3:
            if (entry == null) {
               return Boolean.TRUE;
            }

            return entry.getPropertyOrDefault("hidden", Boolean.toString(true)).equals("true");
         case 1:
            KeyTypeInfo ti = new KeyTypeInfo(4);
            if (entry != null) {
               int viewDefault = ViewDefaults.viewMode(ti.type);
               String viewValue = entry.getPropertyOrDefault("view", "" + viewDefault);
               int viewIndex = Math.min(6, AppUtils4.parseIntOr(viewDefault, viewValue));
               ti.setType((new int[]{2, 4, 8, 16, 32, 64, 128})[viewIndex]);
               ti.count = AppUtils4.parseIntOr(0, entry.getPropertyOrDefault("width", "0"));
               ti.depth = AppUtils4.parseIntOr(0, entry.getPropertyOrDefault("font_size", "0"));
            }

            return ti;
      }
   }

   public final void replacePackages(JSONArray packages) {
      if (packages != null) {
         List<String> args = new ArrayList();
         StringBuilder query = new StringBuilder("INSERT INTO packages (extension,package,classname)");
         int n = packages.length();

         for(int i = 0; i < n; ++i) {
            JSONObject pkg = packages.optJSONObject(i);
            if (i > 0) {
               query.append(" UNION");
            }

            query.append(" SELECT ?,?,?");
            args.add(pkg.optString("extension").toLowerCase(Locale.ROOT));
            args.add(pkg.optString("package"));
            args.add(pkg.optString("classname"));
         }

         deleteRows("packages", (String)null, (String[])null);
         if (n > 0) {
            this.execSql(query.toString(), (String[])args.toArray(new String[0]));
         }

      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
