/*
 * Classifies files into numeric categories (their names come from categoryName) and builds the
 * cursors that list each category. queryCategory picks a path per category. Recent files, trash,
 * installed apps, duplicate groups and per-app folders are gathered into FileEntry7 lists and
 * shaped by buildCursor. Media categories go to queryNode, which queries the media store with a
 * WHERE clause from buildSelection and an order from buildSortOrder, and may fold the rows into
 * folder entries. buildCursor and queryNode's folder mode both emit the 22-column projectionFull
 * layout, while a plain queryNode result keeps the store's own columns. Shared static state is the
 * lazily built extension sets, the package cache that names per-app categories, and the .nomedia
 * folder list that buildSelection fills on first use; the other methods map uris, MIME types and
 * extensions to categories, resolve content uris to paths and queue media store inserts and
 * removals.
 */
package libs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.services.DuplicatesService;

import exceptions.TryAgainException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * All members are static and there is no instance state; the mutable statics below are shared by
 * every caller and every thread that lists a category.
 */
public class FileStateTracker {

    /**
     * Filled by extensionSet from filterExtensions the first time a category is asked for;
     * extensionSet only builds a set while it is null, so a set once built is returned as it is
     * from then on.
     */
    public static LinkedHashSet<String> imageSet;
    public static LinkedHashSet<String> audioSet;
    public static LinkedHashSet<String> videoSet;
    public static LinkedHashSet<String> documentSet;
    public static LinkedHashSet<String> archiveSet;
    public static LinkedHashSet<String> apkSet;

    /**
     * Column set of plain media store queries in queryNode; queryCategory later reads _data and
     * _size from such rows by name, so both must stay in it.
     */
    public static final String[] projectionBasic = {"_id", "_data", "_size", "date_modified", "mime_type"};

    /**
     * Output layout of every MatrixCursor built here. The extra columns carry, in order: category,
     * location, hash, ids, bitrate (the original path for trash), longitude, latitude, artist,
     * album (the type breakdown in queryNode's folder rows), timestamp, geo, total size, child
     * count, original or package name, APK flag, system flag and an extra count. Every addRow must
     * supply 22 values in this order.
     */
    public static final String[] projectionFull = {"_id", "_data", "_size", "date_modified", "mime_type", "extra1",
            "extra2", "extra3", "extra4", "extra5", "extra6", "extra7", "extra8", "extra9", "extra10", "extra11",
            "extra12", "extra13", "extra14", "extra15", "extra16", "extra17"};

    /**
     * Union of all category lists, used for MISC (1048576): queryNode keeps only files whose
     * extension is in it, and buildSelection adds it to the extension set. Some entries occur
     * twice in the literal; the set keeps one copy.
     */
    public static final LinkedHashSet<String> allKnownExtensions = new LinkedHashSet<>(Arrays.asList("apk", "mia", "apks",
            "xapk", "apkm", "txt", "fxml", "xml", "doc", "ppt", "docx", "pptx", "xls", "xlsx", "xsl", "xslx", "rtf",
            "xps", "html", "htm", "xlt", "log", "pdf", "epub", "mht", "mhtml", "maff", "webarchive", "chm", "ini",
            "cbz", "cbr", "odt", "odp", "ods", "pem", "md", "djv", "djvu", "lrc", "fb2", "mobi", "prc", "azw", "azw1",
            "azw2", "azw3", "mrm", "mra", "zip", "zip.001", "zip001", "jar", "7z", "rar", "tar", "gz", "bz2", "gzip",
            "bzip2", "xz", "liz", "lz4", "lz5", "zst", "br", "mib", "tgz", "tbz2", "txz", "mtz", "crx", "mil", "mit",
            "b1", "z", "lz", "lzma", "7z.001", "snappy", "arj", "zipx", "pack", "lla", "klwp", "obb", "dump", "ar",
            "cpio", "cpgz", "gtar", "iso", "ejb3", "par", "ear", "sar", "rpm", "deb", "cab", "hfs", "lzh", "nsis",
            "split", "udf", "wim", "xar", "apm", "lha", "msi", "ntfs", "fat", "vhd", "mbr", "swm", "mslz", "cramfs",
            "dmg", "elf", "macho", "mub", "pe", "squashfs", "ppmd", "001", "seven_zip", "ext", "gpt", "ihex", "qcow2",
            "uefi", "vdi", "vmdk", "pak", "acsm", "hwt", "yaf", "afs", "eaz", "arsc", "pk7", "pk3", "pk4", "mcpack",
            "ipk3", "ipk7", "xip", "ozip", "jpg", "jpeg", "jpe", "jpf", "jps", "gif", "apng", "png", "bmp", "webp",
            "tif", "tiff", "ico", "cur", "wbmp", "picture", "tga", "ktx", "ktx2", "dxt", "dds", "pcd", "svg", "tgs",
            "jp2", "jpx", "psd", "heic", "avif", "avis", "mif1", "heif", "jfif", "pjpeg", "jxl", "flif", "fuif", "3fr",
            "ari", "arw", "bay", "crw", "cr2", "cr3", "cap", "data", "dcs", "dcr", "dng", "drf", "eip", "erf", "fff",
            "gpr", "iiq", "k25", "kdc", "mdc", "mef", "mos", "mrw", "nef", "nrw", "obm", "orf", "pef", "ptx", "pxn",
            "r3d", "raf", "rwl", "rw2", "rwz", "sr2", "srf", "srw", "tif", "x3f", "mp4", "wmv", "mpeg", "mkv", "mpg",
            "flv", "webm", "ts", "avi", "divx", "mpeg2", "mpeg4", "mpeg1", "mov", "mts", "rm", "rmvb", "m4v", "amv",
            "3gp", "3g2", "3gp2", "3gpp2", "rec", "tts", "m1v", "asf", "m2t", "m2ts", "m2v", "mod", "mpe", "mpv", "nsv",
            "tod", "trp", "tp", "vob", "vro", "ogm", "ogv", "drc", "dv", "dvi", "ogx", "f4v", "gvi", "gxf", "ismv",
            "mp2", "mp2v", "mp4v", "mpv2", "mtv", "mxf", "mxg", "nsv", "nut", "nuv", "ogv", "ogg", "ps", "wm", "wtv",
            "xesc", "hevc", "avc", "vp8", "vp9", "vid", "flac", "amr", "m4a", "mp3", "wma", "wav", "mid", "oga", "ogg",
            "3ga", "emd", "opus", "spx", "wv", "mpc", "mpp", "mp+", "ape", "m4b", "m4p", "dsf", "iff", "aif", "aiff",
            "aifc", "aac", "ra", "ram", "au", "a52", "ac3", "adt", "adts", "aob", "awb", "caf", "dts", "it", "mka",
            "mlp", "mpa", "mp1", "mp2", "mpga", "oma", "rmi", "s3m", "tta", "voc", "vqf", "w64", "xa", "xm"));

    /**
     * Package file extensions; queryNode uses this list for both APP and APK rows, and
     * categoryOfExtension checks it after archives and video.
     */
    public static final LinkedHashSet<String> apkExtensions = new LinkedHashSet<>(
            Arrays.asList("apk", "mia", "apks", "xapk", "apkm"));

    /**
     * categoryOfExtension checks documents after archives, video, packages and audio, so an
     * extension also listed there would not come back as DOCUMENT.
     */
    public static final LinkedHashSet<String> documentExtensions = new LinkedHashSet<>(Arrays.asList("txt", "fxml", "xml",
            "doc", "ppt", "docx", "pptx", "xls", "xlsx", "xsl", "xslx", "rtf", "xps", "html", "htm", "xlt", "log",
            "pdf", "epub", "mht", "mhtml", "maff", "webarchive", "chm", "ini", "cbz", "cbr", "odt", "odp", "ods", "pem",
            "md", "djv", "djvu", "lrc", "fb2", "mobi", "prc", "azw", "azw1", "azw2", "azw3", "mrm", "mra", "acsm"));

    /**
     * Checked first by categoryOfExtension, so any extension in this list counts as ARCHIVE even
     * if another list also holds it.
     */
    public static final LinkedHashSet<String> archiveExtensions = new LinkedHashSet<>(Arrays.asList("zip", "zip.001",
            "zip001", "jar", "7z", "rar", "tar", "gz", "bz2", "gzip", "bzip2", "xz", "liz", "lz4", "lz5", "zst", "br",
            "mib", "tgz", "tbz2", "txz", "mtz", "crx", "mil", "mit", "b1", "z", "lz", "lzma", "7z.001", "snappy", "arj",
            "zipx", "pack", "lla", "klwp", "obb", "dump", "ar", "cpio", "cpgz", "gtar", "iso", "ejb3", "par", "ear",
            "sar", "rpm", "deb", "cab", "hfs", "lzh", "nsis", "split", "udf", "wim", "xar", "apm", "lha", "msi", "ntfs",
            "fat", "vhd", "mbr", "swm", "mslz", "cramfs", "dmg", "elf", "macho", "mub", "pe", "squashfs", "ppmd", "001",
            "seven_zip", "ext", "gpt", "ihex", "qcow2", "uefi", "vdi", "vmdk", "pak", "hwt", "yaf", "afs", "eaz",
            "arsc", "pk7", "pk3", "pk4", "mcpack", "ipk3", "ipk7", "xip", "ozip"));

    /**
     * Checked last by categoryOfExtension; "tif" is listed twice and kept once by the set.
     */
    public static final LinkedHashSet<String> imageExtensions = new LinkedHashSet<>(Arrays.asList("jpg", "jpeg", "jpe",
            "jpf", "jps", "gif", "apng", "png", "ico", "cur", "bmp", "wbmp", "webp", "tif", "tiff", "picture", "tga",
            "ktx", "ktx2", "dxt", "dds", "pcd", "svg", "tgs", "jp2", "jpx", "psd", "heic", "avif", "avis", "mif1",
            "heif", "jfif", "pjpeg", "jxl", "flif", "fuif", "3fr", "ari", "arw", "bay", "crw", "cr2", "cr3", "cap",
            "data", "dcs", "dcr", "dng", "drf", "eip", "erf", "fff", "gpr", "iiq", "k25", "kdc", "mdc", "mef", "mos",
            "mrw", "nef", "nrw", "obm", "orf", "pef", "ptx", "pxn", "r3d", "raf", "rwl", "rw2", "rwz", "sr2", "srf",
            "srw", "tif", "x3f"));

    /**
     * "mp2" is in both this list and the audio list; categoryOfExtension tests video before audio,
     * so it is classed as VIDEO (65536).
     */
    public static final LinkedHashSet<String> videoExtensions = new LinkedHashSet<>(Arrays.asList("mp4", "wmv", "mpeg",
            "mkv", "mpg", "flv", "webm", "ts", "avi", "divx", "mpeg2", "mpeg4", "mpeg1", "mov", "mts", "rm", "rmvb",
            "m4v", "amv", "3gp", "3g2", "3gp2", "3gpp2", "rec", "tts", "m1v", "asf", "m2t", "m2ts", "m2v", "mod", "mpe",
            "mpv", "nsv", "tod", "trp", "tp", "vob", "vro", "ogm", "ogv", "drc", "dv", "dvi", "ogx", "f4v", "gvi",
            "gxf", "ismv", "mp2", "mp2v", "mp4v", "mpv2", "mtv", "mxf", "mxg", "nsv", "nut", "nuv", "ogv", "ps", "wm",
            "wtv", "xesc", "hevc", "avc", "vp8", "vp9", "vid"));

    /**
     * Checked after video and packages by categoryOfExtension, so the overlap with video resolves
     * to video.
     */
    public static final LinkedHashSet<String> audioExtensions = new LinkedHashSet<>(Arrays.asList("flac", "amr", "m4a",
            "mp3", "wma", "wav", "mid", "oga", "ogg", "3ga", "emd", "opus", "spx", "wv", "mpc", "mpp", "mp+", "ape",
            "m4b", "m4p", "dsf", "iff", "aif", "aiff", "aifc", "aac", "ra", "ram", "au", "a52", "ac3", "adt", "adts",
            "aob", "awb", "caf", "dts", "it", "mka", "mlp", "mpa", "mp1", "mp2", "mpga", "oma", "rmi", "s3m", "tta",
            "voc", "vqf", "w64", "xa", "xm"));

    /**
     * Maps a per-app category (the installed uid plus the base added in categoryOf) to its package
     * id. categoryOf writes it and categoryName and packageForCategory read it; those two have no
     * other way to name such a category. Being concurrent, puts and gets need no outside lock.
     */
    public static final ConcurrentHashMap<Long, String> appCategoryCache = new ConcurrentHashMap<>();

    /**
     * Parent folders of .nomedia files. buildSelection fills it with one media store scan while it
     * is empty, and from then on adds one NOT LIKE clause per entry to every selection. Writers
     * lock on the set itself.
     */
    public static final HashSet<String> excludedPaths = new HashSet<>();

    /**
     * Single _id column for loadThumbnail's row lookup on older platforms.
     */
    public static final String[] idProjection;

    public static final Uri audioAlbumUri;

    static {
        Uri.parse("content://media/internal/file");
        idProjection = new String[]{"_id"};
        audioAlbumUri = Uri.parse("content://media/external/audio/albumart");
    }

    /**
     * Returns false only when the file is non-null and valid, media store updates are enabled (or
     * z2 forces them), the file is local, and its file system is neither LocalStorageRoot nor
     * RemoteStorageRoot; every other case gives true. removeMedia and addMediaInternal return
     * early on true, so only files passing every check reach the media store tasks. z2 is
     * addMediaInternal's evenUnMounted flag.
     */
    public static boolean canAccess(FileEntry7 file7, boolean z2) {
        if (file7 != null && !file7.invalid && (AppImpl.storage.isUpdateMediaStore() || z2)) {
            if (file7.isLocal) {
                AbstractFileSystem view = file7.getFileSystem();
                if (!(view instanceof LocalStorageRoot)) {
                    AbstractFileSystem view2 = file7.getFileSystem();
                    return view2 instanceof RemoteStorageRoot;
                }
            }
        }
        return true;
    }

    public static boolean isContentMixUri(String uriString) {
        return uriString != null && (uriString + "/").startsWith("content://mix/");
    }

    /**
     * Builds the listing cursor for one category. For RECENT and DUPLICATE the request is changed
     * in place, so the caller sees the forced flags afterwards. For DUPLICATE, externalVolumeName
     * carries the listing uri. startFlags picks HOME, CACHE or a media type for per-app
     * categories, and offset only reaches queryNode. Returns null when the media store has no
     * usable table or a query fails, and throws TryAgainException when a duplicate listing names
     * no folder.
     */
    public static Cursor queryCategory(long category, QueryRequest request, String searchText, int positionType, String externalVolumeName, String filter, long startFlags, int offset, int limit, HashSet<String> extensions, CancelableSignal cancelationSignal) {
        // RECENT (134217728) and DUPLICATE (68719476738) are always flat, ascending,
        // case-insensitive lists with no folders-first ordering.
        if (category == 134217728L || category == 68719476738L) {
            request.flat = true;
            request.descending = false;
            request.foldersFirst = false;
            request.caseSensitive = false;
        }
        if (category == 68719476738L) {
            request.groupParents = false;
            request.fixed = true;
        }
        if (category == 68719476738L) {
            // Only the two size orders (2 ascending and 3 descending in buildSortOrder) are
            // allowed here; any other mode becomes largest first.
            if (request.sortMode != 2 && request.sortMode != 3) {
                request.sortMode = 3;
            }
            request.groupParents = false;
            request.fixed = true;
            request.foldersFirst = false;
            request.caseSensitive = false;
            request.descending = false;
            request.flat = true;
            request.pinned = true;
            String type = extractPathFromUri(externalVolumeName);
            if (StringUtils2.isEmpty(type))
                throw new TryAgainException();
            // The listing path names the search by its thread id (the encoded folder), the service keys it by its hash.
            int parentId = StringUtils2.hashString(type);
            // A null group means no search is known under that hash, and the listing comes out
            // empty instead of failing.
            DuplicateGroup duplicateGroup = DuplicatesService.getThread(parentId);
            Set<DuplicateFile> duplicateFiles;
            if (duplicateGroup != null) {
                duplicateFiles = new LinkedHashSet<>();
                // The map is locked for the whole walk because the iterator removes entries from
                // it while the groups are read.
                synchronized (duplicateGroup.hashGroups) {
                    Iterator<Set<DuplicateFile>> it = duplicateGroup.hashGroups.values().iterator();
                    while (it.hasNext()) {
                        Set<DuplicateFile> origin = it.next();
                        // An interrupted search stops the walk early; the copies collected so far
                        // are still listed.
                        if (duplicateGroup.interruptFlag)
                            break;
                        // Groups of one file hold no duplicate. They are removed from the map
                        // itself, not only skipped, so later listings do not see them either.
                        if (origin == null || origin.size() <= 1) {
                            it.remove();
                        } else {
                            // An already known original wins, otherwise the newest file
                            DuplicateFile master = null;
                            // Example: three files with modifiedTime 100, 300 and 200, none of
                            // them in filesById, give the 300 one as master. If the 200 one were
                            // already in filesById it would win as soon as the loop reached it.
                            for (DuplicateFile pair : origin)
                                if (duplicateGroup.filesById.containsKey(pair.id)) {
                                    master = pair;
                                    break;
                                }
                                else {
                                    if (master == null || pair.modifiedTime > master.modifiedTime)
                                        master = pair;
                                }
                            // registerEntry is called once per group for the master, and the name
                            // it returns becomes every copy's originalName.
                            String name = duplicateGroup.registerEntry(master);
                            // Only the copies are listed. The master is left out, and each copy
                            // points back to it through originalId.
                            for (DuplicateFile pair : origin)
                                if (master != pair) {
                                    pair.originalId = master.id;
                                    pair.originalName = name;
                                    duplicateFiles.add(pair);
                                }
                        }
                    }
                }
            } else
                duplicateFiles = new LinkedHashSet<>();
            ArrayList<FileEntry7> result = new ArrayList<>();
            for (DuplicateFile pair : duplicateFiles) {
                // Copies without a hash text are not listed.
                if (StringUtils2.isEmpty(pair.hashText))
                    continue;
                if (cancelationSignal != null && cancelationSignal.isCancelled())
                    break;
                AbstractFileSystem view = EncryptionChecker.get(pair.path);
                FileEntry7 file = FileEntry7.create(pair.path, "", view, false);
                file.size = pair.size;
                file.setModified(pair.modifiedTime);
                file.hash = pair.hashText;
                file.info = new ContentInfo2();
                // Packs four ids as parent|hashKey|id|originalId. buildCursor writes this string
                // to the ids column and getDimensions splits such a string back into four ints by
                // position, so the field order must stay as it is.
                file.info.ids = parentId + "|" + pair.hashKey + "|" + pair.id + "|" + pair.originalId;
                file.info.originalName = pair.originalName;
                file.info.hash = pair.hashText;
                result.add(file);
            }
            // limit caps the row count; offset plays no part in this branch.
            return buildCursor(request, searchText, positionType, filter, result, category, limit);
        }
        ArrayList<FileEntry7> files;
        if (category == 134217728L) {
            files = new ArrayList<>();
            // A separate request is used for the inner ALL query, leaving the caller's request for
            // the final buildCursor. Sort mode 4 orders by date_modified descending, so the rows
            // read first are the newest.
            QueryRequest processor = QueryRequest.create();
            processor.sortMode = 4;
            processor.groupParents = false;
            Cursor cursor = null;
            try {
                // Inner call with ALL (8192), no search text and position type 5, which
                // buildSelection treats as no search. groupParents false keeps queryNode from
                // folding rows into folders, so plain file rows come back.
                cursor = queryCategory(8192L, processor, null, 5, "EXTERNAL", null, 8192L, -1, -1, extensions, cancelationSignal);
                boolean interrupted = false;
                if (cursor != null) {
                    Thread thread = Thread.currentThread();
                    String data = null;
                    while (cursor.moveToNext()) {
                        // On interruption every file found so far is dropped and the extra task
                        // below is skipped, so the listing comes out empty.
                        if (ThreadUtils.isInterrupted(thread)) {
                            files = new ArrayList<>();
                            interrupted = true;
                            break;
                        }
                        try {
                            data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        } catch (Throwable ignored) {
                        }
                        // Rows whose _data is empty or unreadable are skipped.
                        if (StringUtils2.isEmpty(data))
                            continue;
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                        // Zero-size files are left out, and collecting stops once 599 files are
                        // held.
                        if (size > 0L) {
                            FileEntry7 file = FileEntry7.create(data, "", EncryptionChecker.localRoot, false);
                            file.size = size;
                            // The modified time comes from the file on disk, not from the media
                            // store row.
                            file.setModified(new File(data).lastModified());
                            files.add(file);
                            if (files.size() >= 599)
                                break;
                        }
                    }
                    IoUtils.closeQuietly(cursor);
                }
                if (!interrupted) {
                    int recentMaxSize = files.size();
                    // MediaListTask runs over the storage volumes with the same list. When the
                    // list grew, it is sorted here with the caller's request; buildCursor sorts it
                    // again in any case.
                    TaskPool.execute(AppImpl.volumeRegistry.getVolumes(), new MediaListTask(files));
                    if (recentMaxSize < files.size())
                        new MediaSorter(request).sortList(files);
                }
            } catch (Throwable t) {
                // A failure is logged, and the files gathered before it still go to buildCursor.
                AppLogger.error("MediaHelper", "RECENT", StringUtils2.describe(t));
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        } else if (category == 4194304L) {
            // Each trash item becomes an entry whose path is the item's key path plus its file
            // name. trashEntry keeps the item so buildCursor can fill the trash-only columns.
            RecycleHelper recycleBin = new RecycleHelper((byte) 1);
            files = new ArrayList<>();
            ArrayList<RecycleHelper.Item> buckets = recycleBin.listTrash(3);
            for (RecycleHelper.Item item : buckets)
                {
                    AbstractFileSystem view = EncryptionChecker.get(item.bin);
                    FileEntry7 file = FileEntry7.create(item.getKeyPath() + "/" + StringUtils2.getFileName(item.getName(), false, false), "", view, item.isDirectory);
                    file.size = item.size;
                    file.setModified(item.getTime());
                    file.trashEntry = item;
                    files.add(file);
                }
            return buildCursor(request, searchText, positionType, filter, files, category, limit);
        } else if (category == 2097152L || category == 16777216L || category == 33554432L) {
            // Uses one installed-app list: APP takes all, APP_SYSTEM only system apps, APP_USER
            // only the rest. Cancellation returns an empty list. PackageUtils keeps an app's
            // record in meta, with the system flag in enabled.
            Collection<FileEntry7> collection = PackageHelper.getList("QUERY_PKG_LIST_REM_KEY");
            files = new ArrayList<>();
            for (FileEntry7 file : collection) {
                if (cancelationSignal != null && cancelationSignal.isCancelled()) {
                    files = new ArrayList<>();
                    break;
                }
                // Example: an app whose record has enabled true is kept for APP (2097152) and
                // APP_SYSTEM (33554432) and dropped for APP_USER (16777216).
                if (category == 2097152L || (category == 33554432L && ((ContentInfo2) file.meta).enabled) || (category == 16777216L && !((ContentInfo2) file.meta).enabled))
                    files.add(file);
            }
            return buildCursor(request, searchText, positionType, filter, files, category, limit);
        } else if (category == 8192L || category == 8388608L) {
            // With a files table, one queryNode call covers ALL and ALL_FOLDER. With only per-type
            // tables plus other files, the audio, video, image and MISC results are concatenated
            // by MergeCursor, each sorted on its own and not sorted again as a whole. With
            // neither, the result is null.
            if (DeviceInfo.hasMediaFiles()) {
                return queryNode(category, request, searchText, positionType, filter, offset, limit, extensions, cancelationSignal);
            } else if (DeviceInfo.hasOtherFiles()) {
                return new MergeCursor(new Cursor[]{
                        queryNode(32768L, request, searchText, positionType, filter, offset, limit, extensions, cancelationSignal),
                        queryNode(65536L, request, searchText, positionType, filter, offset, limit, extensions, cancelationSignal),
                        queryNode(16384L, request, searchText, positionType, filter, offset, limit, extensions, cancelationSignal),
                        queryNode(1048576L, request, searchText, positionType, filter, offset, limit, extensions, cancelationSignal),
                });
            } else
                return null;
        } else if (category == 268435456L || category == 8589934592L || category == 68719476736L || category == 17179869184L
                || category == 536870912L || category == 34359738368L || category == 1073741824L || category == 68719476737L
                || category > 68719476739L) {
            files = new ArrayList<>();
            // packageForCategory falls back to "unknown". Every folder walk below is skipped when
            // appInfo is null, which leaves only the media store search.
            String pkgId = packageForCategory(category);
            List<CallerInfo> storages = AppImpl.volumeRegistry.getVolumes(true);
            ApplicationInfo appInfo = PackageHelper.getAppInfo(pkgId);
            String pathDataApp;
            if (VolumeRegistry.hasAndroidDataDir())
                pathDataApp = StringUtils2.joinPath(VolumeRegistry.getExternalPath(), "Android/data\u200e");
            else {
                boolean bRoot = DeviceInfo.preferSdcardLink() && !RootAccess.getInstance().isRooted();
                String externalStorage = bRoot ? "/sdcard" : VolumeRegistry.getExternalPath();
                pathDataApp = StringUtils2.joinPath(externalStorage, "Android/data");
            }
            // Home and cache listings come from the folder walk only, the rest also from the media store
            boolean queryMedia = false;
            try {
                if (startFlags == 68719476737L) {
                    if (appInfo != null) {
                        String internalPath = StringUtils2.joinPath("/data/data", pkgId);
                        EncryptionChecker.localRoot.listEntries(internalPath, new PathCollector(files, (byte) 0));
                    }
                } else if (startFlags == 4294967296L) {
                    if (appInfo != null) {
                        // The CACHE walk first checks the package folder under that root with an
                        // ExistsTask. It then lists the cache folder of the package's Android/data
                        // folder on each volume of type 2 or 3.
                        String appPath = String.format(pathDataApp + "/%s", pkgId);
                        if (EncryptionChecker.localRoot.listEntries(appPath, new ExistsTask((byte) 0)) != null) {
                            for (CallerInfo storage : storages) {
                                if (storage.type == 2 || storage.type == 3) {
                                    String userData = StringUtils2.joinPath(storage.path, "Android/data/" + pkgId);
                                    if (VolumeRegistry.hasAndroidDataDir())
                                        userData = userData + "\u200e";
                                    FileEntry7 indexUserData = EncryptionChecker.localRoot.getEntry(userData);
                                    // An entry with no modified time that is not a directory
                                    // counts as absent, and that volume is skipped.
                                    if (indexUserData.modified > 0L || indexUserData.isDirectory) {
                                        SdFileSystem cache = EncryptionChecker.localRoot;
                                        if (cache.listEntries(userData, new ExistsTask((byte) 1)) != null) {
                                            String userCache = StringUtils2.joinPath(userData, "cache");
                                            cache.listEntries(userCache, new PathCollector(files, (byte) 1));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else
                    queryMedia = true;
            } catch (Throwable t) {
            }
            if (queryMedia) {
                if (appInfo != null) {
                    try {
                        // Same volume walk as CACHE, but it lists the package's files folder and
                        // its Android/media folder, with startFlags handed to each PathCollector.
                        String userData = String.format(pathDataApp + "/%s", pkgId);
                        if (EncryptionChecker.localRoot.listEntries(userData, new ExistsTask((byte) 0)) != null) {
                            for (CallerInfo storage : storages) {
                                if (storage.type == 2 || storage.type == 3) {
                                    String userData2 = StringUtils2.joinPath(storage.path, "Android/data/" + pkgId);
                                    if (VolumeRegistry.hasAndroidDataDir())
                                        userData2 = userData2 + "\u200e";
                                    FileEntry7 indexUserData = EncryptionChecker.localRoot.getEntry(userData2);
                                    if (indexUserData.modified > 0L || indexUserData.isDirectory) {
                                        SdFileSystem cache = EncryptionChecker.localRoot;
                                        if (cache.listEntries(userData2, new ExistsTask((byte) 2)) != null) {
                                            String userCache = StringUtils2.joinPath(userData2, "files");
                                            cache.listEntries(userCache, new PathCollector(startFlags, files, (byte) 0));
                                        }
                                    }
                                    String downloadData = StringUtils2.joinPath(storage.path, "Android/media/" + pkgId);
                                    FileEntry7 indexInfo = EncryptionChecker.localRoot.getEntry(downloadData);
                                    if (indexInfo.modified > 0L || indexInfo.isDirectory) {
                                        try {
                                            EncryptionChecker.localRoot.listEntries(downloadData, new PathCollector(startFlags, files, (byte) 1));
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                QueryRequest processor = QueryRequest.create();
                processor.sortMode = 4;
                processor.groupParents = false;
                // Example: a category named FOO gives "foo/". Passed as search text with type 0,
                // buildSelection turns it into a '%foo/%' LIKE on the full path, because a part
                // that holds '/' switches off the file-name-only column.
                String pathDir = categoryName(category).toLowerCase(Locale.ENGLISH) + "/";
                // startFlags picks the media type to search (IMAGE 16384, for instance); zero or a
                // negative value falls back to ALL.
                long filterType = startFlags > 0L ? startFlags : 8192L;
                Cursor cursor = null;
                try {
                    cursor = queryCategory(filterType, processor, pathDir, 0, "EXTERNAL", null, 8192L, -1, -1, extensions, cancelationSignal);
                    if (cursor != null) {
                        Thread thread = Thread.currentThread();
                        String data = null;
                        while (cursor.moveToNext()) {
                            if (ThreadUtils.isInterrupted(thread)) {
                                files = new ArrayList<>();
                                break;
                            }
                            try {
                                data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            } catch (Throwable ignored) {
                            }
                            // .nomedia marker files, empty paths and zero-size files are not
                            // listed.
                            if (StringUtils2.isEmpty(data) || data.endsWith("/.nomedia"))
                                continue;
                            long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                            if (size <= 0L)
                                continue;
                            FileEntry7 file = FileEntry7.create(data, "", EncryptionChecker.localRoot, false);
                            file.size = size;
                            file.setModified(new File(data).lastModified());
                            // contains uses FileEntry7 equality to skip files the folder walk
                            // already found; the list stops growing at 1,000,000 entries.
                            if (!files.contains(file))
                                files.add(file);
                            if (files.size() >= 1000000)
                                break;
                        }
                        IoUtils.closeQuietly(cursor);
                    }
                } catch (Throwable t) {
                    AppLogger.error("MediaHelper", "FOLDER", StringUtils2.describe(t));
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
        } else
            return queryNode(category, request, searchText, positionType, filter, offset, limit, extensions, cancelationSignal);
        return buildCursor(request, searchText, positionType, filter, files, category, limit);
    }

    /**
     * Categories whose listings can be grouped into parent folders by buildCursor and queryNode.
     * The list includes APP, FAV and every per-app code, but not TRASH, RECENT, DUPLICATE,
     * APP_USER, APP_SYSTEM or ALL_FOLDER.
     */
    public static boolean isFolderCategory(long category) {
        return category == 16384L || category == 32768L || category == 65536L || category == 524288L || category == 2097152L
                || category == 262144L || category == 131072L || category == 8192L || category == 1048576L || category == 268435456L
                || category == 34359738368L || category == 8589934592L || category == 17179869184L || category == 536870912L
                || category == 1073741824L || category == 68719476736L || category == 68719476737L || category == 68719476739L
                || category > 68719476739L;
    }

    public static String categoryName(long category) {
        if (category == 4194304L)
            return "TRASH";
        else if (category == 32768L)
            return "AUDIO";
        else if (category == 65536L)
            return "VIDEO";
        else if (category == 16384L)
            return "IMAGE";
        else if (category == 524288L)
            return "APK";
        else if (category == 262144L)
            return "ARCHIVE";
        else if (category == 131072L)
            return "DOCUMENT";
        else if (category == 1048576L)
            return "MISC";
        else if (category == 2097152L)
            return "APP";
        else if (category == 8192L)
            return "ALL";
        else if (category == 8388608L)
            return "ALL_FOLDER";
        else if (category == 16777216L)
            return "APP_USER";
        else if (category == 33554432L)
            return "APP_SYSTEM";
        else if (category == 134217728L)
            return "RECENT";
        else if (category == 268435456L)
            return "WHATSAPP";
        else if (category == 34359738368L)
            return "VIBER";
        else if (category == 8589934592L || category == 17179869184L)
            return "TELEGRAM";
        else if (category == 68719476736L)
            return "TELEGRAMX";
        else if (category == 536870912L)
            return "TWITTER";
        else if (category == 1073741824L)
            return "INSTAGRAM";
        else if (category == 2147483648L)
            return "DOWNLOAD";
        else if (category == 4294967296L)
            return "CACHE";
        else if (category == 68719476737L)
            return "HOME";
        else if (category == 68719476738L)
            return "DUPLICATE";
        else if (category == 68719476739L)
            return "FAV";
        else if (category > 68719476739L) {
            // Per-app codes take the package id that categoryOf cached, so categoryOf must have
            // seen the code first.
            String pkgId = appCategoryCache.get(category);
            return pkgId.toUpperCase(Locale.ROOT);
        } else
            return "UNKNOWN";
    }

    /**
     * Turns an in-memory list into a 22-column cursor. It can fold the list into parent folders,
     * then sorts with the request, filters by search text and filter pattern, and stops at limit
     * rows (0 or less means no cap). Returns null as soon as the thread is interrupted.
     */
    public static MatrixCursor buildCursor(QueryRequest processor, String searchText, int searchType, String filter, ArrayList<FileEntry7> data, long category, int limit) {
        MatrixCursor cursor = new MatrixCursor(projectionFull);
        int position = 0;
        Thread thread = Thread.currentThread();
        // Example: /a/x.jpg (10 bytes) and /a/y.jpg (5 bytes) fold into one folder /a with
        // counts.x 2 and totalSize 15. Files whose parent path is empty are dropped.
        if (processor.groupParents && isFolderCategory(category)) {
            Map<String, FileEntry7> folders = new HashMap<>();
            for (FileEntry7 file : data) {
                if (ThreadUtils.isInterrupted(thread))
                    return null;
                String parentPath = StringUtils2.getParentPath(file.getFullPath());
                if (StringUtils2.isEmpty(parentPath))
                    continue;
                FileEntry7 folder = folders.get(parentPath);
                if (folder == null) {
                    folder = FileEntry7.create(parentPath, "", EncryptionChecker.localRoot, true);
                    folder.counts = new Point(0, 0);
                    folders.put(parentPath, folder);
                }
                if (file.size > 0)
                    folder.totalSize += file.size;
                folder.counts.x++;
            }
            data = new ArrayList<>(folders.values());
        }
        new MediaSorter(processor).sortList(data);
        Matcher matcher = null;
        // The regex matcher is built once for type 4 and reset for each name; if
        // createRegexMatcher gives null, type 4 lets every row through.
        if (searchType == 4)
            matcher = AppUtils2.createRegexMatcher(searchText);
        for (FileEntry7 file : data) {
            if (ThreadUtils.isInterrupted(thread))
                return null;
            String name = file.getName();
            // path holds the lowercased file name, not a full path, so every search type matches
            // against the name only.
            String path = name.toLowerCase(Locale.ROOT);
            if (!StringUtils2.isEmpty(searchText)) {
                // Types: 1 prefix, 2 suffix, 3 whole name ignoring case, 4 regex find on the name
                // in its original case, anything else substring.
                switch (searchType) {
                    case 1:
                        if (!path.startsWith(searchText.toLowerCase(Locale.ROOT)))
                            continue;
                        break;
                    case 2:
                        if (!path.endsWith(searchText.toLowerCase(Locale.ROOT)))
                            continue;
                        break;
                    case 3:
                        if (!name.equalsIgnoreCase(searchText.toLowerCase(Locale.ROOT)))
                            continue;
                        break;
                    case 4:
                        if (matcher != null) {
                            matcher.reset(name);
                            if (!matcher.find())
                                continue;
                        }
                        break;
                    default:
                        if (!path.contains(searchText.toLowerCase(Locale.ROOT)))
                            continue;
                        break;
                }
            }
            if (!StringUtils2.isEmpty(filter)) {
                // Stars are stripped and the rest must occur in the name; a leading star also
                // requires a suffix match and a trailing star a prefix match. Example: "*.pdf"
                // keeps "a.pdf" and drops "a.pdf.txt".
                String ext = filter.toLowerCase(Locale.ROOT).replace("*", "");
                if ((filter.startsWith("*") && !path.endsWith(ext)) || (filter.endsWith("*") && !path.startsWith(ext)) || !path.contains(ext))
                    continue;
            }
            String s = file.path;
            long fileSize = file.size;
            // Milliseconds become seconds, the unit of the date_modified column.
            long fileTime = file.modified / 1000L;
            String type = file.isDirectory ? "dir" : "";
            String location;
            // location is the item's key path for TRASH. For RECENT and the app lists it is the
            // entry's full or short location, depending on isOnlyFolderName, and empty otherwise.
            if (category != 134217728L && category != 2097152L && category != 16777216L && category != 33554432L)
                location = category == 4194304L ? ((RecycleHelper.Item) file.trashEntry).getKeyPath() : "";
            else
                location = !AppImpl.storage.isOnlyFolderName() ? file.fullLocation : file.location;
            // An app's row comes from PackageUtils' record in meta: its tag (version), subtitle
            // (package name), secure and enabled (split and system flags) and length (app bytes)
            // fill the columns that other rows take from info's ids, originalName, isApk, isSystem
            // and extraCount.
            ContentInfo2 app = file.info == null && file.meta instanceof ContentInfo2 ? (ContentInfo2) file.meta : null;
            // For TRASH, trashEntry supplies the hash (item name), ids (item key) and bitrate
            // (original path) columns. Every other row takes them from info, with ids falling back
            // to the app record's tag.
            String hash = category == 4194304L ? ((RecycleHelper.Item) file.trashEntry).getName() : (file.info != null ? file.info.hash : "");
            Object ids = category == 4194304L ? ((RecycleHelper.Item) file.trashEntry).key : (file.info != null ? file.info.ids : app != null ? app.tag : "");
            String bitrate = category == 4194304L ? ((RecycleHelper.Item) file.trashEntry).originalPath : (file.info != null ? file.info.bitrate : "");
            String longitude = (file.info != null ? file.info.longitude : "");
            String latitude = (file.info != null ? file.info.latitude : "");
            String artist = (file.info != null ? file.info.artist : "");
            String album = (file.info != null ? file.info.album : "");
            String timeStamp = (file.info != null ? file.info.timeStamp : "");
            String geo = (file.info != null ? file.info.geo : "");
            // The total-size column carries totalSize, which the folder grouping above fills with
            // the summed bytes of a folder's files.
            Long dateAdded = file.totalSize;
            Point tau = file.counts;
            Integer numChildren = tau != null ? tau.x : null;
            String linkProfileImageUrl = "";
            // For DUPLICATE this is the master's name that queryCategory stored in originalName.
            if ((category == 68719476738L || category == 2097152L || category == 16777216L || category == 33554432L) && file.info != null) {
                linkProfileImageUrl = file.info.originalName;
            } else if (app != null) {
                linkProfileImageUrl = app.subtitle;
            }
            String isApk = (file.info != null && file.info.isApk) || (app != null && app.secure) ? "1" : "0";
            String isSystem = (file.info != null && file.info.isSystem) || (app != null && app.enabled) ? "1" : "0";
            Object numAudio = "0";
            if (file.info != null)
                numAudio = file.info.extraCount;
            else if (app != null)
                numAudio = app.length;
            // Values follow projectionFull's order; position starts at 0 in each cursor and
            // becomes _id.
            cursor.addRow(new Object[]{position, s, fileSize, fileTime, type, category, location, hash, ids, bitrate, longitude, latitude, artist, album,
                    timeStamp, geo, dateAdded, numChildren, linkProfileImageUrl, isApk, isSystem, numAudio});
            position++;
            // limit counts rows that passed the filters, so a limit of 50 gives at most 50
            // matching rows.
            if (limit > 0 && position >= limit)
                return cursor;
        }
        return cursor;
    }

    /**
     * Localized label from categoryStringRes; codes without a resource give the literal "NONE".
     */
    public static String categoryLabel(long category) {
        int nameResId = categoryStringRes(category);
        return nameResId > 0 ? ResourceStrings.get(nameResId) : "NONE";
    }

    public static Uri contentUriFor(long category, String volName) {
        if (DeviceInfo.hasMediaFiles())
            return Uri.parse("content://media/" + volName.toLowerCase(Locale.ROOT) + "/file");
        else if (category == 32768L)
            return MediaStore.Audio.Media.getContentUri(volName.toLowerCase(Locale.ROOT));
        else if (category == 65536L)
            return MediaStore.Video.Media.getContentUri(volName.toLowerCase(Locale.ROOT));
        else if (category == 16384L)
            return MediaStore.Images.Media.getContentUri(volName.toLowerCase(Locale.ROOT));
        else if (DeviceInfo.hasOtherFiles())
            return Uri.parse("content://media/" + volName.toLowerCase(Locale.ROOT) + "/otherfile/media");
        else
            return null;
    }

    /**
     * Runs the media store query for a category. Without aggregation it returns the store's cursor
     * unchanged, with the projectionBasic columns. With aggregation it folds the rows into folder
     * entries and returns a 22-column MatrixCursor, in two passes when ALL_FOLDER also fetched
     * folder rows. Returns null for a missing table or a failed query, and for cancellation,
     * interruption or any error while folding.
     */
    public static Cursor queryNode(long category, QueryRequest request, String searchText, int searchType, String filter, int offset, int limit, HashSet<String> extensions, CancelableSignal cancelationSignal) {
        Uri contentUri = contentUriFor(category, "EXTERNAL");
        if (contentUri == null) {
            AppLogger.warn("MediaHelper", "invalid uri, category:" + categoryName(category));
            return null;
        }
        // ALL_FOLDER (8388608) is queried as ALL for file rows, and folderMode records that folder
        // rows are wanted too.
        boolean folderMode = (category == 8388608L);
        if (folderMode)
            category = 8192L;
        boolean aggregateMode = false;
        // Aggregation needs a negative offset and a grouping request, plus either a folder
        // category without search text or ALL_FOLDER.
        if (offset < 0 && request.groupParents && (isFolderCategory(category) && StringUtils2.isEmpty(searchText) || folderMode))
            aggregateMode = true;
        ArrayList<String> selectionArgs = new ArrayList<>();
        // In folderMode the search text is kept out of the file-row selection and applied to the
        // folder-row query instead.
        String selection = buildSelection(category, folderMode ? null : searchText, selectionArgs, searchType, filter, extensions);
        // Aggregation reads only the path and size of each row.
        String[] projection = aggregateMode ? new String[]{"_data", "_size"} : projectionBasic;
        Cursor mediaCursor;
        // A non-aggregated ALL_FOLDER listing needs only folder rows, so the file query is
        // skipped.
        if (!aggregateMode && folderMode) {
            mediaCursor = null;
        } else {
            mediaCursor = IoUtils.query(AppContext.resolver, contentUri, projection, selection, selectionArgs.size() > 0 ? selectionArgs.toArray(new String[0]) : null, buildSortOrder(category, request), limit, cancelationSignal != null ? (CancellationSignal) cancelationSignal.getSignal() : null);
            if (mediaCursor == null)
                return null;
        }
        Cursor allCursor = null;
        if (folderMode) {
            try {
                selectionArgs.clear();
                // selectionArgs is reused, so it is cleared first. On a files table the ALL_FOLDER
                // selection asks for format 12289, the value insertMedia writes for directories.
                String allSelection = buildSelection(8388608L, searchText, selectionArgs, searchType, filter, extensions);
                allCursor = IoUtils.query(AppContext.resolver, contentUri, projectionBasic, allSelection, selectionArgs.size() > 0 ? selectionArgs.toArray(new String[0]) : null, buildSortOrder(8388608L, request), limit, cancelationSignal != null ? (CancellationSignal) cancelationSignal.getSignal() : null);
                if (!aggregateMode)
                    return allCursor;
            } catch (Throwable ignored) {
                // A failed folder query leaves allCursor null; aggregation then falls back to the
                // single-pass mode.
                allCursor = null;
            }
        }
        if (!aggregateMode)
            return mediaCursor;
        String filePath = null;
        try {
            Map<String, FileEntry7> dirs = new HashMap<>();
            Thread thread = Thread.currentThread();
            // The same cached per-category set that buildSelection put into the query.
            Set<String> validExtensions = extensionSet(category);
            String primaryStorage = VolumeRegistry.getExternalPath();
            // Folder rows from the media store, with their parents up to the storage root
            if (allCursor != null) {
                while (allCursor.moveToNext()) {
                    if (cancelationSignal.isCancelled())
                        return null;
                    if (ThreadUtils.isInterrupted(thread))
                        return null;
                    try {
                        filePath = allCursor.getString(allCursor.getColumnIndexOrThrow("_data"));
                    } catch (Throwable ignored) {
                    }
                    if (StringUtils2.isEmpty(filePath))
                        continue;
                    // Walks up from each folder row while the parent stays under the primary
                    // storage or starts with /Storage/. A new folder at level 0 starts with size 0
                    // and a new ancestor with 1, and an ancestor met again at level 1 gains 1, so
                    // size counts direct subfolder rows. Example with /s as primary storage: rows
                    // /s/A/B and /s/A/C give A size 2. With search text, only level-0 folders are
                    // kept.
                    int level = 0;
                    while (filePath != null) {
                        FileEntry7 folder = dirs.get(filePath);
                        if (folder == null) {
                            folder = FileEntry7.create(filePath, "", EncryptionChecker.localRoot, true);
                            if (level == 0 || StringUtils2.isEmpty(searchText)) {
                                folder.counts = new Point(0, 0);
                                folder.info = new ContentInfo2();
                                folder.flags |= 4;
                                folder.size = 0L;
                                if (level > 0)
                                    folder.size = 1L;
                                File df = new File(filePath);
                                folder.setModified(df.lastModified());
                                dirs.put(filePath, folder);
                            }
                            filePath = StringUtils2.getParentPath(filePath);
                            if (VolumeRegistry.isUnderPath(filePath, primaryStorage) || filePath.startsWith("/Storage/")) {
                                level++;
                                continue;
                            }
                        } else if (level == 1) {
                            folder.size += 1L;
                        }
                        filePath = null;
                    }
                }
            }
            // All folder rows are read before any file row, so the file pass can treat dirs as the
            // full set of known folders.
            IoUtils.closeQuietly(allCursor);
            long maxSize = 0L;
            // File rows are summed up into their folders
            while (mediaCursor.moveToNext()) {
                if (cancelationSignal.isCancelled())
                    return null;
                if (ThreadUtils.isInterrupted(thread))
                    return null;
                try {
                    filePath = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("_data"));
                } catch (Throwable ignored) {
                }
                if (StringUtils2.isEmpty(filePath))
                    continue;
                // Example: /s/A/b.jpg gives the parent /s/A and the file name b.jpg, with
                // extension "jpg".
                int p = filePath.lastIndexOf('/');
                String parentPath = filePath.substring(0, p);
                if (StringUtils2.isEmpty(parentPath))
                    continue;
                String extension;
                // Plain ALL without folder rows needs no extension. Every other case reads it and
                // skips names that have no dot.
                if (category == 8192L && allCursor == null) {
                    extension = "";
                } else {
                    String fileName = filePath.substring(p + 1);
                    int k = fileName.lastIndexOf('.');
                    if (k < 0)
                        continue;
                    extension = fileName.substring(k + 1).toLowerCase(Locale.ENGLISH);
                }
                // For categories other than ALL, only some extensions count: the cached set for
                // the five media types, the package list for APP and APK, and the full list for
                // MISC. Any other category drops every row here.
                if (category != 8192L) {
                    if (extension.length() == 0)
                        continue;
                    if (category == 16384L || category == 32768L || category == 65536L || category == 131072L || category == 262144L) {
                        if (!validExtensions.contains(extension))
                            continue;
                    } else if (category == 2097152L || category == 524288L) {
                        if (!apkExtensions.contains(extension))
                            continue;
                    } else if (category == 1048576L) {
                        if (!allKnownExtensions.contains(extension))
                            continue;
                    } else
                        continue;
                }
                long fileSize = mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow("_size"));
                int depth = 0;

                while (parentPath != null) {
                    FileEntry7 folder = dirs.get(parentPath);
                    if (folder == null) {
                        // With folder rows present, a file whose folder is not among them is not
                        // counted. Without them, a folder that holds .nomedia is skipped for every
                        // category but ALL.
                        if (allCursor != null)
                            break;
                        if (category != 8192L && SdFileSystem.exists(new File(parentPath, ".nomedia")))
                            break;
                        folder = FileEntry7.create(parentPath, "", EncryptionChecker.localRoot, true);
                        if (depth == 0 || StringUtils2.isEmpty(searchText)) {
                            folder.counts = new Point(0, 0);
                            folder.info = new ContentInfo2();
                            folder.info.folderPath = parentPath;
                            folder.flags |= 4;
                            folder.size = 0L;
                            if (folder.path.contains("Photo Markup")) {
                                AppLogger.log("");
                            }
                            File df = new File(parentPath);
                            folder.setModified(df.lastModified());
                            dirs.put(parentPath, folder);
                            if (depth > 0) {
                                folder.counts.y = 1;
                                folder.size = 1L;
                            }
                        }
                    }
                    // Each file adds its bytes and one to counts.x of every folder on its walk.
                    // Only depth 0 adds to size, so a folder's size is its direct files plus the
                    // subfolder count from the first pass.
                    if (fileSize > 0L)
                        folder.totalSize += fileSize;
                    folder.counts.x++;
                    if (depth == 0)
                        folder.size += 1L;
                    // Per-type counts and bytes follow the file's own extension, so one folder can
                    // show images and videos side by side; MISC files add to no type.
                    if (allCursor != null) {
                        long t = categoryOfExtension(extension);
                        if (t == 16384L) {
                            folder.info.imageCount++;
                            folder.info.imageSize += fileSize;
                        } else if (t == 65536L) {
                            folder.info.videoCount++;
                            folder.info.videoSize += fileSize;
                        } else if (t == 32768L) {
                            folder.info.audioCount++;
                            folder.info.audioSize += fileSize;
                        } else if (t == 131072L) {
                            folder.info.docCount++;
                            folder.info.docSize += fileSize;
                        } else if (t == 262144L) {
                            folder.info.archiveCount++;
                            folder.info.archiveSize += fileSize;
                        } else if (t == 524288L) {
                            folder.info.apkCount++;
                            folder.info.apkSize += fileSize;
                        }
                    }
                    // A folder's thumbnail file is replaced when it has none yet, or when this
                    // file is at least as large as maxSize. maxSize is one running value for the
                    // whole pass, not one per folder. Thumbnails are picked only for media,
                    // package and app categories, or in the two-pass mode.
                    if ((folder.category == 0L || fileSize >= maxSize) && (category == 16384L || category == 65536L
                            || category == 32768L || category == 131072L || category == 262144L || category == 524288L
                            || category == 2097152L || allCursor != null)) {
                        folder.thumbPath = filePath;
                        folder.category = category;
                        maxSize = fileSize;
                    }

                    // Only the two-pass mode keeps walking up; the single pass counts a file in
                    // its direct folder only.
                    if (allCursor != null) {
                        parentPath = StringUtils2.getParentPath(parentPath);
                        if (VolumeRegistry.isUnderPath(parentPath, primaryStorage) || parentPath.startsWith("/Storage/")) {
                            depth++;
                            continue;
                        }
                    }
                    parentPath = null;
                }
            }
            IoUtils.closeQuietly(mediaCursor);
            // Only folders become rows; the files themselves are not returned.
            ArrayList<FileEntry7> fileList = new ArrayList<>(dirs.values());
            new MediaSorter(request).sortList(fileList);
            MatrixCursor mc = new MatrixCursor(projectionFull);
            int mcPosition = 0;
            for (FileEntry7 file : fileList) {
                int row = mcPosition;
                String s = file.path;
                long fileSize = file.size;
                long fileTime = file.modified / 1000L;
                // A folder that never got a thumbnail keeps category 0 and is reported under the
                // queried category.
                long category1 = file.category;
                if (category1 <= 0L)
                    category1 = category;
                long thumbCategory = file.category;
                // location carries the thumbnail file's path only when the folder's category is a
                // media, package or app one.
                String location = (thumbCategory == 16384L || thumbCategory == 65536L || thumbCategory == 32768L || thumbCategory == 131072L
                        || thumbCategory == 262144L || thumbCategory == 524288L || thumbCategory == 2097152L) ? file.thumbPath : "";
                // Twelve dot-joined numbers, bytes then count per type, in the order image, video,
                // audio, document, archive, package. Example: two images totalling 1024 bytes and
                // nothing else give "1024.2.0.0.0.0.0.0.0.0.0.0". The string goes in the column
                // buildCursor uses for album.
                String extra = file.info.imageSize + "." + file.info.imageCount + "." + file.info.videoSize + "." + file.info.videoCount
                        + "." + file.info.audioSize + "." + file.info.audioCount + "." + file.info.docSize + "." + file.info.docCount + "."
                        + file.info.archiveSize + "." + file.info.archiveCount + "." + file.info.apkSize + "." + file.info.apkCount;
                Long dateAdded = file.totalSize;
                Point tau = file.counts;
                // The child count adds counts.y to counts.x.
                Integer numChildren = tau != null ? tau.x + tau.y : null;
                String linkProfileImageUrl = category != 68719476738L && category != 2097152L && category != 16777216L
                        && category != 33554432L ? "" : file.info.originalName;
                ContentInfo2 info = file.info;
                String isApk = info.isApk ? "1" : "0";
                String isSystem = info.isSystem ? "1" : "0";
                // Every row here is a folder, so the type column is always "dir".
                mc.addRow(new Object[]{row, s, fileSize, fileTime, "dir", category1, location, "", "", "", "", "", "", extra, "",
                        "", dateAdded, numChildren, linkProfileImageUrl, isApk, isSystem, Long.valueOf(info.extraCount)});
                mcPosition++;
            }
            IoUtils.closeQuietly(mediaCursor);
            return mc;
        } catch (Throwable t) {
            AppLogger.warn("MediaHelper", "Path > " + filePath + " > " + StringUtils2.describe(t));
        } finally {
            IoUtils.closeQuietly(mediaCursor);
        }
        return null;
    }

    /**
     * The stored per-category filter wins. When it is empty, a default list with leading and
     * trailing commas is returned, and the image default also holds jxl, gif and tif when the
     * image add-on is installed. Categories without a default give "".
     */
    public static String filterExtensions(long category) {
        String filterPrefix = StringBuilders.prefixed(category, "filter_cat_");
        String filterExtensions = AppImpl.storage.getString(filterPrefix, "");
        if (StringUtils2.isEmpty(filterExtensions)) {
            if (category == 16384L) {
                if (Addons.image.checkInstalled(null))
                    return ",jpg,jpeg,png,jxl,gif,tif,";
                else
                    return ",jpg,jpeg,png,";
            } else if (category == 32768L)
                return ",mp3,m4a,flac,ogg,wav,wma,";
            else if (category == 65536L)
                return ",mp4,mpg,mkv,mov,avi,wmv,webm,";
            else if (category == 131072L)
                return ",pdf,cbz,cbr,epub,docx,odt,pptx,";
            else if (category == 262144L)
                return ",zip,7z,rar,jar,tar,gz,bz2,lz,xz,";
            else if (category == 524288L)
                return ",apk,mia,apks,apkm,";
            return "";
        }
        return filterExtensions;
    }

    /**
     * The fixed app categories plus every uid-based code from categoryOf.
     */
    public static boolean isAppCategory(long category) {
        return category == 268435456L || category == 34359738368L || category == 8589934592L || category == 68719476736L
                || category == 17179869184L || category == 536870912L || category == 1073741824L || category > 68719476739L;
    }

    /**
     * Decodes only the image bounds (inJustDecodeBounds) through decodeJxl, then writes path,
     * title, width and height to the images table. It updates the row that findMediaId finds or
     * inserts a new one. Runs only when the device allows meta inserts and the image add-on is
     * installed; failures are logged, never thrown.
     */
    public static void insertImageMeta(FileEntry7 file) {
        if (DeviceInfo.canInsertMeta() && Addons.image.checkInstalled(null)) {
            InputStream is = null;
            try {
                ReflectionInvoker decoder = new ReflectionInvoker((byte) 0);
                BitmapFactory.Options optionsCloud = new BitmapFactory.Options();
                optionsCloud.inJustDecodeBounds = true;
                is = file.openStream(0L);
                if (is != null) {
                    decoder.decodeJxl(is, optionsCloud, null, null);
                    // The stream is closed as soon as the bounds are known, before the media store
                    // calls.
                    IoUtils.closeQuietly(is);
                    int width = optionsCloud.outWidth;
                    int height = optionsCloud.outHeight;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.ImageColumns.DATA, file.path);
                    contentValues.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
                    contentValues.put(MediaStore.Images.ImageColumns.WIDTH, width);
                    contentValues.put(MediaStore.Images.ImageColumns.HEIGHT, height);
                    Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    if (imageUri != null) {
                        Uri old = findMediaId(16384L, file.path);
                        if (old != null)
                            AppContext.resolver.update(old, contentValues, null, null);
                        else
                            AppContext.resolver.insert(imageUri, contentValues);
                    }
                }
            } catch (Throwable t) {
                AppLogger.error("MediaHelper", "INSERT_META", StringUtils2.describeMessage(t));
            } finally {
                IoUtils.closeQuietly(is);
            }
        }
    }

    /**
     * Queues the path on the running RemoveTask, or starts a new task when none is running.
     * Skipped when canAccess gives true or the device skips media removal.
     */
    public static void removeMedia(FileEntry7 file7) {
        if (canAccess(file7, false))
            return;
        if (DeviceInfo.skipMediaRemove())
            return;
        try {
            RemoveTask task = AppImpl.removeTask;
            if (task != null && task.isRunning())
                AppImpl.removeTask.enqueue(file7.path, file7.isContainer());
            else
                AppImpl.removeTask = new RemoveTask(file7.path, file7.isContainer());
        } catch (Throwable t) {
            AppLogger.error("MediaHelper", "REMOVE_MEDIA", StringUtils2.describeMessage(t));
        }
    }

    /**
     * Returns 0 for codes it does not know, which categoryLabel turns into "NONE". 8589934592,
     * 68719476736 and 17179869184 share one string, and every per-app code gets the generic app
     * string.
     */
    public static int categoryStringRes(long category) {
        if (category == 8192L)
            return R.string.media_all;
        else if (category == 16384L)
            return R.string.media_image;
        else if (category == 32768L)
            return R.string.media_audio;
        else if (category == 65536L)
            return R.string.media_video;
        else if (category == 131072L)
            return R.string.media_document;
        else if (category == 262144L)
            return R.string.media_archive;
        else if (category == 524288L)
            return R.string.media_apk;
        else if (category == 1048576L)
            return R.string.media_misc;
        else if (category == 2097152L)
            return R.string.media_app;
        else if (category == 4194304L)
            return R.string.trash;
        else if (category == 8388608L)
            return R.string.media_folders;
        else if (category == 16777216L)
            return R.string.media_user_app;
        else if (category == 33554432L)
            return R.string.media_system_app;
        else if (category == 134217728L)
            return R.string.recent_files;
        else if (category == 268435456L)
            return R.string.whatsapp;
        else if (category == 34359738368L)
            return R.string.viber;
        else if (category == 8589934592L || category == 68719476736L || category == 17179869184L)
            return R.string.telegram;
        else if (category == 536870912L)
            return R.string.twitter;
        else if (category == 1073741824L)
            return R.string.instagram;
        else if (category == 2147483648L)
            return R.string.download;
        else if (category == 4294967296L)
            return R.string.cache;
        else if (category == 68719476737L)
            return R.string.home;
        else if (category == 68719476738L)
            return R.string.duplicates;
        else if (category == 68719476739L)
            return R.string.favorite;
        else if (category > 68719476739L)
            return R.string.media_app;
        return 0;
    }

    /**
     * The 26 fixed codes in ascending order. categoryOf loops over exactly 26 entries, so this
     * length and that bound must stay equal.
     */
    public static long[] allCategories() {
        return new long[]{8192L, 16384L, 32768L, 65536L, 131072L, 262144L, 524288L, 1048576L, 2097152L, 4194304L,
                8388608L, 16777216L, 33554432L, 134217728L, 268435456L, 536870912L, 1073741824L, 2147483648L,
                4294967296L, 8589934592L, 17179869184L, 34359738368L, 68719476736L, 68719476737L, 68719476738L,
                68719476739L};
    }

    /**
     * Writes a media store row for the file. When findMediaId finds an existing row, that row is
     * updated and its uri returned; otherwise a row is inserted into the category's table.
     * Directories get format 12289, which the selections here use to tell folders from files.
     * Returns null without a files table, when no table fits, or on error.
     */
    public static Uri insertMedia(FileEntry7 file) {
        if (DeviceInfo.hasMediaFiles()) {
            try {
                ContentValues values = new ContentValues();
                values.put("_data", file.path);
                values.put("title", file.getName());
                values.put("_size", Long.valueOf(file.size));
                if (DeviceInfo.hasMediaFiles()) {
                    values.put("date_modified", Long.valueOf(file.modified / 1000L));
                }
                if (file.isDirectory) {
                    values.put("format", Integer.valueOf(12289));
                }
                String path = file.path;
                Uri uri = findMediaId(file.mediaCategory, path);
                if (uri != null) {
                    AppContext.resolver.update(uri, values, null, null);
                    return uri;
                }
                Uri contentUri = contentUriFor(file.mediaCategory, "EXTERNAL");
                if (contentUri != null) {
                    return AppContext.resolver.insert(contentUri, values);
                }
            } catch (Throwable t) {
                AppLogger.error("MediaHelper", "INSERT", StringUtils2.describeMessage(t) + " > " + file.location);
                return null;
            }
        }
        return null;
    }

    /**
     * Adds the folder only once the set is non-empty. An entry added to an empty set would make
     * buildSelection skip its .nomedia scan.
     */
    public static void excludePath(String path) {
        synchronized (excludedPaths) {
            if (excludedPaths.size() > 0) {
                excludedPaths.add(StringUtils2.getParentPath(path));
            }
        }
    }

    /**
     * Same as addMediaInternal with refresh and evenUnMounted both false.
     */
    public static void addMedia(FileEntry7 file7, boolean force) {
        addMediaInternal(file7, force, false, false);
    }

    /**
     * Queues the file on the running AddTask, or starts a new task. force is passed on only for
     * non-virtual files. With refresh, the task is told to notify when done, and a notification
     * that the operation is running is shown at once.
     */
    public static void addMediaInternal(FileEntry7 file7, boolean force, boolean refresh, boolean evenUnMounted) {
        if (canAccess(file7, evenUnMounted))
            return;
        try {
            AddTask task = AppImpl.addTask;
            if (task != null && task.running) {
                if (refresh) {
                    task.notifyDone = true;
                    NotificationHelper.showNotification(AppContext.context, null, ResourceStrings.get(R.string.refresh_media_store), ResourceStrings.get(R.string.operation_running), true, true,
                            IconRes.notification_task_done, 86241375, true);
                }
                AppImpl.addTask.enqueue(file7, (!file7.isVirtual() && force));
            } else {
                AddTask task2 = AppImpl.addTask = new AddTask(file7, (!file7.isVirtual() && force));
                if (refresh) {
                    task2.notifyDone = true;
                    NotificationHelper.showNotification(AppContext.context, null, ResourceStrings.get(R.string.refresh_media_store), ResourceStrings.get(R.string.operation_running), true, true,
                            IconRes.notification_task_done, 86241375, true);
                }
            }
        } catch (Throwable t) {
            AppLogger.error("MediaHelper", "ADD_MEDIA", StringUtils2.describeMessage(t));
        }

    }

    /**
     * Example: {jpg, png}, positive, gives "(format!=12289) AND ((_data LIKE ?) OR (_data LIKE
     * ?))" with args "%.jpg" and "%.png"; negative gives NOT LIKE joined by AND.
     */
    public static String buildExtensionClause(Set<String> exts, boolean positive, ArrayList<String> selectionArgs) {
        StringBuilder s = StringBuilders.newBuilder("(format!=12289) AND (");
        int limit = 0;
        for (String ext : exts) {
            // At most 26 extensions enter the clause; the rest of the set is ignored.
            if (limit > 25)
                break;
            s.append("(_data");
            s.append(positive ? " LIKE " : " NOT LIKE ");
            s.append("?) ");
            s.append(positive ? "OR" : "AND");
            s.append(" ");
            selectionArgs.add("%." + ext);
            ++limit;
        }
        // Drops the trailing joiner after the last clause
        return StringBuilders.build(new StringBuilder(), TextUtils.substring(s, 0, TextUtils.lastIndexOf(s, ')') + 1), ")");
    }

    /**
     * Example: {"application/vnd.android.package-archive"} on column mime_type with contains true
     * gives "(mime_type==?)". Several values are ORed for == and ANDed for !=, each with its own
     * argument.
     */
    public static String buildColumnClause(HashSet<String> list, String column, boolean contains, ArrayList<String> selectionArgs) {
        StringBuilder s = new StringBuilder();
        String cl = StringBuilders.build(StringBuilders.of("(", column).append(contains ? "==" : "!=").append("?) "), contains ? "OR" : "AND", " ");
        for (String ext : list) {
            s.append(cl);
            selectionArgs.add(ext);
        }
        int p;
        // Both branches cut the text right after the last ')', which drops the trailing joiner; an
        // empty list has no ')' and gives "".
        if (DeviceInfo.hasBuilderLastIndexOf())
            p = s.lastIndexOf(")");
        else
            p = s.toString().lastIndexOf(")");
        p++;
        if (DeviceInfo.hasBuilderLastIndexOf())
            return s.substring(0, p);
        return s.toString().substring(0, p);
    }

    /**
     * Builds the WHERE clause and appends its arguments to selectionArgs in placeholder order:
     * category clause, search, extension filter, recycle-folder exclusion, one exclusion per
     * .nomedia folder, then the hidden-file exclusion. Each stage wraps the clause so far in
     * parentheses and ANDs its own onto it. As a side effect, extensions receives the category's
     * extensions.
     */
    public static String buildSelection(long category, String searchText, ArrayList<String> selectionArgs, int searchType, String extensionFilter, HashSet<String> extensions) {

        boolean higherThanQ = DeviceInfo.hasOtherFiles();
        String mimeColumn = "mime_type";
        String titleColumn;
        // Where other files are indexed, non-media categories search file_name and use
        // file_name_ext as the type column. With only a files table the full path _data is
        // searched; otherwise title is.
        if (higherThanQ) {
            if (category != 32768L && category != 65536L && category != 16384L) {
                titleColumn = "file_name";
                mimeColumn = "file_name_ext";
            } else
                titleColumn = "title";
        } else if (DeviceInfo.hasMediaFiles())
            titleColumn = "_data";
        else
            titleColumn = "title";

        if (category == 16384L || category == 32768L || category == 65536L || category == 131072L || category == 262144L || category == 524288L)
            extensions.addAll(extensionSet(category));
        else if (category == 1048576L)
            extensions.addAll(allKnownExtensions);

        // One template reused for every exclusion; each use needs its own argument, added in the
        // order the template appears.
        String EXCLUDE_CLAUSE = StringBuilders.concat("(", titleColumn, " NOT LIKE ?)");

        String categoryClause = null;

        if (category == 16384L || category == 32768L || category == 65536L) {
            // On per-type tables, image, audio and video need no clause, because the table itself
            // narrows the rows.
            if (DeviceInfo.hasMediaFiles())
                categoryClause = buildExtensionClause(extensions, true, selectionArgs);
        } else if (category == 131072L || category == 262144L) {
            categoryClause = buildExtensionClause(extensions, true, selectionArgs);
        } else if (category == 524288L) {
            if (DeviceInfo.hasOtherFiles()) {
                // With a type column, the package clause matches the APK MIME type. Otherwise it
                // matches by extension and leaves out paths under /backup/AllBackup.
                LinkedHashSet<String> mime = new LinkedHashSet<>();
                mime.add("application/vnd.android.package-archive");
                categoryClause = buildColumnClause(mime, mimeColumn, true, selectionArgs);
            } else {
                categoryClause = "(_data NOT LIKE '/backup/AllBackup%') AND (" + buildExtensionClause(extensions, true, selectionArgs) + ")";
            }
        } else if (category == 1048576L) {
            if (DeviceInfo.hasOtherFiles()) {
                // With a type column, MISC keeps rows whose type equals none of the known
                // extensions. Otherwise known extensions are excluded by NOT LIKE, within
                // buildExtensionClause's cap, and folders are left out.
                categoryClause = buildColumnClause(extensions, mimeColumn, false, selectionArgs);
            } else {
                categoryClause = buildExtensionClause(allKnownExtensions, false, selectionArgs).concat(" AND (format!=12289)");
            }
        } else if ((category == 8192L || category == 8388608L) && DeviceInfo.hasMediaFiles()) {
            // ALL_FOLDER asks for rows with format 12289 and ALL for every other row.
            if (category == 8388608L)
                categoryClause = "(format==12289)";
            else
                categoryClause = "(format!=12289)";
        }
        // Search text applies only for types below 5; RECENT's inner query passes 5.
        if (!StringUtils2.isEmpty(searchText) && searchType < 5) {

            String categoryClause2 = categoryClause != null ? StringBuilders.concat("(", categoryClause, ") AND (") : "(";

            // On a full path column only the file name part is searched
            String pathColumn = !"_data".equals(titleColumn) ? titleColumn
                    : "replace(%s, rtrim(%s, replace(%s, '/', '')), '')".replace("%s", titleColumn);

            String selection = null;
            // Parts split on '|' are ORed. Example: type 1 with "ab|cd" gives "(col LIKE ?) OR
            // (col LIKE ?)" with args "ab%" and "cd%".
            String[] parts = StringUtils2.splitCached(searchText, 0, "\\|");
            for (String part : parts) {
                part = part.trim();
                // A part holding '/' switches to the full column, for that part and every later
                // one.
                if (part.contains("/"))
                    pathColumn = titleColumn;
                String prefix = selection != null ? selection.concat(" OR ") : "";
                String operator = "LIKE ?";
                switch (searchType) {
                    case 1:
                        selectionArgs.add(part.concat("%"));
                        break;
                    case 2:
                        selectionArgs.add("%".concat(part));
                        break;
                    case 3:
                        selectionArgs.add(part);
                        operator = "=?";
                        break;
                    case 4:
                        // Type 4 uses GLOB, which is case-sensitive in SQLite. A part without '*'
                        // is wrapped to match anywhere, so "img" becomes "*img*".
                        if (!part.contains("*"))
                            part = StringBuilders.concat("*", part, "*");
                        selectionArgs.add(part);
                        operator = "GLOB ?";
                        break;
                    default:
                        selectionArgs.add("%" + part + "%");
                }

                selection = new StringBuilder(StringBuilders.concat(prefix, "(", pathColumn, " ", operator)).append(")").toString();
            }

            categoryClause = StringBuilders.concat(categoryClause2, selection, ")");
        }

        if (!StringUtils2.isEmpty(extensionFilter)) {

            String categoryClause2 = categoryClause != null ? StringBuilders.concat("(", categoryClause, ") AND (") : "(";

            String selection = null;
            String[] parts = StringUtils2.splitCached(extensionFilter, 0, "\\|");
            for (String part : parts) {
                // Each filter part is lowercased and GLOBbed against the lowercased column, so the
                // filter ignores case: "PDF" becomes "*pdf*".
                part = part.trim().toLowerCase(Locale.ROOT);
                selection = StringBuilders.concat(selection != null ? selection.concat(" OR ") : "", "(lower(", titleColumn, ") GLOB ?)");
                if (!part.contains("*"))
                    part = StringBuilders.concat("*", part, "*");
                selectionArgs.add(part);
            }

            categoryClause = StringBuilders.concat(categoryClause2, selection, ")");
        }

        String addition = (categoryClause != null ? StringBuilders.concat("(", categoryClause, ") AND ") : "").concat(EXCLUDE_CLAUSE);
        // On _data the first exclusion drops paths inside .recycle folders; on the other columns
        // its argument is "".
        selectionArgs.add(titleColumn.equals("_data") ? "%/.recycle/%" : "");

        int i = 0;

        // The .nomedia scan runs only while excludedPaths is empty, and its results are kept for
        // later selections. A scan that finds nothing leaves the set empty, so the next call scans
        // again.
        if (excludedPaths.size() == 0) {
            Cursor cursor = null;
            try {
                Uri uri = contentUriFor(8192L, "EXTERNAL");
                String[] projection = {"_data"};
                String selection = titleColumn + " LIKE ?";
                // On _data the pattern "%/.nomedia" matches a .nomedia file in any folder, and
                // each hit's folder goes to excludedPaths.
                String likeSelection = (titleColumn.equals("_data") ? "%/" : "") + ".nomedia";
                String[] selectionArgs2 = {likeSelection};
                cursor = IoUtils.query(AppContext.resolver, uri, projection, selection, selectionArgs2, null, 0, null);
                if (cursor != null && cursor.getCount() > 0)
                    while (cursor.moveToNext()) {
                        String s = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        synchronized (excludedPaths) {
                            excludedPaths.add(StringUtils2.getParentPath(s));
                        }
                    }
            } catch (Throwable ignored) {
            } finally {
                IoUtils.closeQuietly(cursor);
            }

        }
        if (excludedPaths.size() > 0) {
            Set<String> result = new HashSet<>(excludedPaths);
            String tmp = StringBuilders.concat("(", addition, ") AND (");
            for (String excludedPath : result) {
                if (i > 0) {
                    tmp = tmp.concat(" AND ");
                }
                tmp = tmp.concat(EXCLUDE_CLAUSE);
                // On _data each folder gets a pattern covering everything below it; on the other
                // columns the argument is "".
                selectionArgs.add(titleColumn.equals("_data") ? StringUtils2.joinPath(excludedPath, "/%") : "");
                i++;
            }
            addition = tmp.concat(")");
        }
        // Hidden files are dropped unless the setting shows them. On _data, "%/.%" matches any
        // path with a segment that starts with a dot; otherwise any title that starts with '.' is
        // dropped.
        if (!AppImpl.storage.isShowHidden()) {
            addition = ("(" + addition + ") AND ").concat(EXCLUDE_CLAUSE);
            selectionArgs.add(titleColumn.equals("_data") ? "%/.%" : ".%");
        }

        return addition;
    }

    /**
     * Maps request.sortMode to an ORDER BY: 1 name descending, 2 and 3 size ascending and
     * descending, 4 and 5 date newest and oldest first, 6 and 7 extension ascending and
     * descending, 9 random, anything else name ascending.
     */
    public static String buildSortOrder(long category, QueryRequest request) {
        String titleColumn;
        String extTitleColumn;
        if (DeviceInfo.hasOtherFiles() && category != 32768L && category != 65536L && category != 16384L) {
            titleColumn = "file_name";
            extTitleColumn = "file_name_ext";
        } else {
            titleColumn = "title";
            // Without a type column, the last three characters of _data stand in for the
            // extension, so "a.jpeg" sorts as "peg".
            extTitleColumn = "SUBSTR(_data, LENGTH(_data)-2, 3)";
        }
        switch (request.sortMode) {
            case 1:
                return titleColumn.concat(" COLLATE NOCASE DESC");
            case 2:
                return "_size COLLATE NOCASE ASC";
            case 3:
                return "_size COLLATE NOCASE DESC";
            case 4:
                return "date_modified COLLATE NOCASE DESC";
            case 5:
                return "date_modified COLLATE NOCASE ASC";
            case 6:
                return extTitleColumn.concat(" COLLATE NOCASE ASC");
            case 7:
                return extTitleColumn.concat(" COLLATE NOCASE DESC");
            case 9:
                return "RANDOM()";
            default:
                return titleColumn.concat(" COLLATE NOCASE ASC");
        }
    }

    /**
     * True only when categoryOf gives IMAGE, AUDIO, VIDEO, DOCUMENT, ARCHIVE or APK.
     */
    public static boolean isMediaPath(String path) {
        long category = categoryOf(path);
        return category == 16384L || category == 32768L || category == 65536L || category == 131072L || category == 262144L
                || category == 524288L;
    }

    /**
     * Drawer icon per category. Every code without its own icon gets the default icon, including
     * per-app codes and the 0 or -1 that categoryOf returns for unplaced paths.
     */
    public static int iconForPath(String path) {
        long category = categoryOf(path);
        if (category > 0) {
            if (category == 131072L)
                return IconRes.file_icon_drawer_doc;
            else if (category == 262144L)
                return IconRes.file_icon_drawer_archive;
            else if (category == 524288L)
                return IconRes.file_icon_drawer_apk;
            else if (category == 32768L)
                return IconRes.file_icon_drawer_audio;
            else if (category == 65536L)
                return IconRes.file_icon_drawer_video;
            else if (category == 16384L)
                return IconRes.file_icon_drawer_image;
            else if (category == 4194304L)
                return IconRes.file_icon_drawer_trash;
            else if (category == 134217728L)
                return IconRes.file_icon_drawer_recent;
            else if (category == 2097152L || category == 16777216L || category == 33554432L)
                return IconRes.file_icon_drawer_apps_all;
            else if (category == 8192L || category == 8388608L)
                return IconRes.file_icon_drawer_all_files;
            else if (category == 268435456L)
                return IconRes.whatsapp;
            else if (category == 34359738368L)
                return IconRes.viber;
            else if (category == 8589934592L || category == 68719476736L || category == 17179869184L)
                return IconRes.telegram;
            else if (category == 536870912L)
                return IconRes.twitter;
            else if (category == 1073741824L)
                return IconRes.instagram;
            else if (category == 2147483648L)
                return IconRes.file_icon_default;
            else if (category == 4294967296L)
                return IconRes.file_icon_default;
            else if (category == 68719476737L)
                return IconRes.file_icon_default;
            else if (category == 68719476738L)
                return IconRes.file_icon_default;
            else if (category == 68719476739L)
                return IconRes.file_icon_default;
            else if (category > 68719476739L)
                return IconRes.file_icon_default;
            else
                return IconRes.file_icon_default;
        } else
            return IconRes.file_icon_default;
    }

    /**
     * Null uris, and uris categoryOf cannot place (0 or -1), fall back to ALL.
     */
    public static long categoryOfUri(Uri uri) {
        if (uri == null)
            return 8192L;
        long category = categoryOf(uri.toString());
        return (category > 0) ? category : 8192L;
    }

    public static long categoryOf(String path) {
        if (path != null) {
            if (!StringUtils2.isEmpty(path)) {
                int p = path.lastIndexOf('?');
                if (p > 0)
                    path = path.substring(0, p);
            }
            long[] categories = allCategories();
            // 26 is allCategories' length; the scan follows that array's order.
            for (int i = 0; i < 26; i++)
                if (VolumeRegistry.isUnderPath(path, categoryUriString(categories[i])))
                    return categories[i];
            if (isContentMixUri(path)) {
                String pkgId;
                try {
                    pkgId = path.substring(14);
                    int p = pkgId.indexOf('?');
                    if (p > 0)
                        pkgId = pkgId.substring(0, p);
                } catch (Throwable t) {
                    pkgId = "";
                }
                ApplicationInfo appInfo = (ApplicationInfo) PackageHelper.getInstalledApps().get(pkgId);
                long category;
                if (appInfo != null) {
                    // Per-app categories are placed above the fixed ones
                    category = appInfo.uid + 68719476737L;
                    appCategoryCache.put(category, pkgId);
                } else
                    category = 0L;
                return category;
            }
        }
        return -1;
    }

    /**
     * The check order settles overlaps: "mp2" is in both the video and audio lists and comes back
     * as VIDEO (65536). Null, empty or unknown extensions give MISC (1048576). Case is ignored.
     */
    public static long categoryOfExtension(String ext) {
        if (ext != null) {
            ext = ext.toLowerCase(Locale.ROOT);
            if (!StringUtils2.isEmpty(ext)) {
                if (archiveExtensions.contains(ext))
                    return 262144L;
                else if (videoExtensions.contains(ext))
                    return 65536L;
                else if (apkExtensions.contains(ext))
                    return 524288L;
                else if (audioExtensions.contains(ext))
                    return 32768L;
                else if (documentExtensions.contains(ext))
                    return 131072L;
                else if (imageExtensions.contains(ext))
                    return 16384L;
            }
        }
        return 1048576L;
    }

    /**
     * video/ and audio/ prefixes decide directly. Other types go through MimeTypes.getExtension
     * and the extension lists, and empty input gives MISC.
     */
    public static long categoryOfMime(String mime) {
        if (StringUtils2.isEmpty(mime))
            return 1048576L;
        mime = mime.toLowerCase(Locale.ROOT);
        if (mime.startsWith("video/"))
            return 65536L;
        else if (mime.startsWith("audio/"))
            return 32768L;
        return categoryOfExtension(MimeTypes.getExtension(mime));
    }

    public static String categoryUriString(long category) {
        if (category == 134217728L || category == 4194304L || category == 32768L || category == 65536L || category == 16384L
                || category == 524288L || category == 262144L || category == 131072L || category == 1048576L || category == 2097152L
                || category == 8192L || category == 268435456L || category == 34359738368L || category == 8589934592L || category == 68719476736L
                || category == 17179869184L || category == 536870912L || category == 1073741824L || category == 2147483648L
                || category == 4294967296L || category == 68719476737L || category == 68719476738L || category == 68719476739L)
            return "content://mix/" + categoryName(category).toLowerCase(Locale.ROOT);
        else if (category == 8388608L || category == 16777216L || category == 33554432L)
            return "content://mix/" + categoryName(category).toLowerCase(Locale.ROOT).replace("_", "-");
        return "content://mix/" + categoryName(category).toLowerCase(Locale.ROOT);
    }

    /**
     * Fixed app categories have built-in package ids. Others come from the cache that categoryOf
     * fills, with "unknown" when the entry is missing or empty.
     */
    public static String packageForCategory(long category) {
        String pkgId;
        if (category == 268435456L)
            pkgId = "com.whatsapp";
        else if (category == 8589934592L)
            pkgId = "org.telegram.messenger";
        else if (category == 68719476736L)
            pkgId = "org.thunderdog.challegram";
        else if (category == 34359738368L)
            pkgId = "com.viber.voip";
        else if (category == 17179869184L)
            pkgId = "org.telegram.plus";
        else if (category == 1073741824L)
            pkgId = "com.instagram.android";
        else if (category == 536870912L)
            pkgId = "com.twitter.android";
        else
            pkgId = appCategoryCache.get(category);

        return StringUtils2.isEmpty(pkgId) ? "unknown" : pkgId;
    }

    /**
     * Returns the first row's _data, or "" when there is no row or the query fails. A failure on a
     * downloads uri also logs a hint about enabling the download manager.
     */
    public static String queryDataPath(Uri uri, String selection, String[] selectionArgs) {
        Cursor c = null;
        try {
            String[] projection = {"_data"};
            c = IoUtils.query(AppContext.resolver, uri, projection, selection, selectionArgs);
            if (c != null && c.moveToFirst())
                return c.getString(c.getColumnIndexOrThrow("_data"));
        } catch (Throwable t) {
            AppLogger.error("MediaHelper", "GET_PATH", StringUtils2.describeMessage(t));
            if (VolumeRegistry.isUnderPath(uri.toString(), "content://downloads/my_downloads"))
                AppLogger.info("MediaHelper", "Enable download manager in the settings.");
        } finally {
            IoUtils.closeQuietly(c);
        }
        return "";
    }

    /**
     * Turns a content or file uri into a file system path. It tries, in turn, the app's own
     * provider, fixed /root paths, document uris, the _data column and per-authority path layouts.
     * On restricted storage, results under /Android/ are dropped. Gives "" when nothing fits,
     * including a bare "/".
     */
    public static String resolvePath(Uri uri) {
        boolean isEmu = DeviceInfo.isRestrictedStorage();
        String authority = uri.getAuthority();
        // path is the uri's decoded path with a leading '/'.
        String path = StringUtils2.joinPath("/", IoUtils.decode(IoUtils.getUriPath(uri.toString())));
        String sdRoot = VolumeRegistry.getExternalPath();
        String result = null;
        if (FileProvider.AUTHORITY.equals(authority))
            result = FileProvider.uriToPath(uri);
        else if ("/root/downloads".equals(path))
            result = StringUtils2.joinPath(sdRoot, "Download");
        else if (path.startsWith("/root/") && path.lastIndexOf('/') == 5) {
            String storageId = StringUtils2.getFileName(path, false, false);
            int mode = SdFileSystem.defaultMode;
            List<CallerInfo> mountPoints = AppImpl.volumeRegistry.getVolumes(true);
            for (CallerInfo item : mountPoints)
                if (storageId.equalsIgnoreCase(item.uuid)) {
                    result = item.path;
                    break;
                }
        } else {
            Context context = AppContext.context;
            if (DeviceInfo.hasDocumentsContract() && DocumentsContract.isDocumentUri(context, uri)) {
                AppLogger.debug("MediaHelper", "Document uri.");
                if ("com.android.providers.downloads.documents".equals(authority)) {
                    String fileName = null;
                    Cursor cursor = null;
                    try {
                        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
                        cursor = IoUtils.query(AppContext.resolver, uri, projection, null, null);
                        // The display name is made file-safe and placed under the external
                        // Download folder.
                        if (cursor != null && cursor.moveToFirst()) {
                            String name = StringUtils2.toSafeFileName(cursor.getString(0));
                            fileName = VolumeRegistry.getExternalStorageDir() + "/Download/" + name;
                        }
                    } catch (Throwable ignored) {
                        fileName = null;
                    } finally {
                        IoUtils.closeQuietly(cursor);
                    }
                    if (StringUtils2.isEmpty(fileName)) {
                        // Without a display name, a numeric document id is looked up in
                        // public_downloads. A non-numeric id, for which parseLong throws, is taken
                        // as a raw path once its "raw:" prefix is removed.
                        String id = DeviceInfo.hasDocumentsContract() ? DocumentsContract.getDocumentId(uri) : null;
                        try {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                            result = queryDataPath(contentUri, null, null);
                        } catch (NumberFormatException e) {
                            path = path.replaceFirst("^/document/raw:", "").replaceFirst("^raw:", "");
                            result = path;
                        }
                    } else
                        result = fileName;

                } else if ("com.android.providers.media.documents".equals(authority)) {
                    String uriId = DeviceInfo.hasDocumentsContract() ? DocumentsContract.getDocumentId(uri) : null;
                    // Ids look like "image:42": the part before ':' picks the images, video or
                    // audio table, and the part after is the _id.
                    String[] values = uriId.split(":");
                    String type = values[0];
                    Uri contentUri = null;
                    if ("image".equals(type))
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    else if ("video".equals(type))
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    else if ("audio".equals(type))
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    result = queryDataPath(contentUri, "_id=?", new String[]{values[1]});
                } else if ("com.android.externalstorage.documents".equals(authority)) {
                    String uriId = DeviceInfo.hasDocumentsContract() ? DocumentsContract.getDocumentId(uri) : null;
                    if (!StringUtils2.isEmpty(uriId)) {
                        // Ids look like "primary:DCIM/a.jpg", which gives the external path plus
                        // "/DCIM/a.jpg". Other volumes are found by matching the uri against each
                        // stored tree uri, under treeDocs' lock; a volume with no match gives no
                        // result.
                        String[] split = uriId.split(":");
                        String volumeId = sdRoot;
                        if (!"primary".equalsIgnoreCase(split[0])) {
                            synchronized (ExternalStorageMap.treeDocs) {
                                Iterator it = ExternalStorageMap.treeDocs.keySet().iterator();
                                volumeId = null;
                                while (it.hasNext()) {
                                    String key = (String) it.next();
                                    TreeDocument entry = (TreeDocument) ExternalStorageMap.treeDocs.get(key);
                                    if (entry != null && uri.toString().startsWith(entry.treeUri.toString())) {
                                        volumeId = key;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!StringUtils2.isEmpty(volumeId)) {
                            result = split.length > 1 ? StringBuilders.builderOf(volumeId, "/").append(split[1]).toString() : volumeId;
                        }
                    }
                }
            } else if ("content".equalsIgnoreCase(IoUtils.getScheme(uri))) {
                // Plain content uris first try the _data column; only when it is empty are the
                // authority-specific layouts tried.
                String dataPathResult = queryDataPath(uri, null, null);
                if (StringUtils2.isEmpty(dataPathResult)) {
                    if ("com.android.providers.downloads.ui.fileProvider".equals(authority)) {
                        // Drops the first segment: "/x/Download/a.pdf" becomes the external
                        // storage dir plus "/Download/a.pdf".
                        int f = path.indexOf('/', 1);
                        if (f > 1) {
                            String external = path.substring(f);
                            external = StringUtils2.joinPath(VolumeRegistry.getExternalStorageDir().getPath(), external);
                            if (isEmu && external.contains("/Android/"))
                                external = null;
                            result = external;
                        }
                    } else if ("com.miui.gallery.open".equals(authority)) {
                        // Example: "/raw//storage/a.jpg" loses its first four characters to
                        // "//storage/a.jpg", and the doubled slash is then cut to
                        // "/storage/a.jpg".
                        if (path.startsWith("/raw/")) {
                            result = path.substring(4);
                            if (isEmu && result.contains("/Android/"))
                                result = null;
                            else if (result.startsWith("//"))
                                result = result.substring(1);
                        }
                    } else if ("com.google.android.apps.photos.content".equals(authority) || "com.google.android.apps.photos.contentprovider".equals(authority)) {

                        String contentUrl = "";
                        // These authorities carry another content uri as a path segment, which is
                        // resolved by calling this method again.
                        for (String seg : uri.getPathSegments())
                            if (seg.startsWith("content://")) {
                                contentUrl = seg;
                                break;
                            }
                        if (!StringUtils2.isEmpty(contentUrl))
                            if (isEmu && contentUrl.contains("/Android/"))
                                contentUrl = null;
                            else
                                contentUrl = resolvePath(Uri.parse(contentUrl));
                        result = contentUrl;
                    } else {
                        // For other authorities, a path containing the external path is cut to
                        // start there. Otherwise known prefixes are stripped and the rest is
                        // joined to external storage, kept only if AddTask.createFile returns true
                        // for it.
                        int p = path.indexOf(sdRoot + "/");
                        if (p >= 0) {
                            result = path.substring(p);
                            if (isEmu && result.contains("/Android/"))
                                result = null;
                        } else {
                            // "/media" (6 characters) is stripped only when the lowercased path
                            // holds the checked app name; "/external_files" (15 characters) is
                            // always stripped. Both keep the leading '/'.
                            if (path.startsWith("/media/") && path.toLowerCase(Locale.ROOT).contains("telegram"))
                                path = path.substring(6);
                            if (path.startsWith("/external_files/"))
                                path = path.substring(15);
                            result = StringUtils2.joinPath(VolumeRegistry.getExternalStorageDir().getPath(), path);
                            if (!AddTask.createFile(result)) {
                                AppLogger.debug("MediaHelper", "No access to " + uri);
                                result = null;
                            } else if (isEmu && result.contains("/Android/"))
                                result = null;
                        }

                    }
                    // IoUtils.guessPath is the last resort for content uris that had no _data.
                    if (StringUtils2.isEmpty(result))
                        result = IoUtils.guessPath(uri);
                } else {
                    if (!isEmu || !dataPathResult.contains("/Android/"))
                        result = dataPathResult;
                }
            } else if ("file".equalsIgnoreCase(IoUtils.getScheme(uri)))
                result = path;
        }
        if (StringUtils2.isEmpty(result) || "/".equals(result))
            result = "";

        AppLogger.debug("MediaHelper", "Result: " + result);
        return result;
    }

    public static String extractPathFromUri(String uri) {
        int p = uri.lastIndexOf("/?");
        if (p > 0)
            uri = uri.substring(0, p);
        String prefix = categoryUriString(68719476738L);
        if (uri.length() <= prefix.length()) {
            return "";
        }
        return uri.substring(prefix.length() + 1);
    }

    /**
     * Sums media store file sizes per top-level child of path; it needs a files table and gives an
     * empty map otherwise.
     */
    public static HashMap<String, SizeCounter> folderSizes(String path) {
        HashMap<String, SizeCounter> result = new HashMap<>();
        if (!DeviceInfo.hasMediaFiles())
            return result;
        // Alias roots are rewritten to match media store paths; 16, 21 and 19 are the lengths of
        // the three prefixes, so /storage/self/primary/DCIM becomes the external path plus /DCIM.
        if (VolumeRegistry.isUnderPath(path, "/storage/ace-999"))
            path = "/storage/emulated/999".concat(path.substring(16));
        else if (VolumeRegistry.isUnderPath(path, "/storage/self/primary"))
            path = VolumeRegistry.getExternalPath() + path.substring(21);
        else if (VolumeRegistry.isUnderPath(path, "/mnt/user/0/primary"))
            path = VolumeRegistry.getExternalPath() + path.substring(19);
        Uri source = null;
        if (DeviceInfo.hasMediaFiles())
            source = MediaCompat.filesUri();
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
            String selection = "_data GLOB ?";
            String selectionArgs = path.concat("/*/*");
            cursor = IoUtils.query(AppContext.resolver, source, projection, selection, new String[]{selectionArgs}, null, 0, null);
            if (cursor != null) {
                String rootFolder = path.length() == 1 ? "" : path;
                Thread thread = Thread.currentThread();
                String rootFile;
                String topItem;
                SizeCounter info;
                // The loop's update clause adds each row's size after its body has picked the
                // counter. Example for /s: /s/A/b.jpg (100) and /s/A/c/d.mp4 (200) give {A: 300},
                // and files directly in /s are not counted. A root path "/" starts segments at
                // index 1. Interruption returns an empty map.
                for (int pathSeperatorIndex = rootFolder.length() + 1; cursor.moveToNext(); info.add(cursor.getLong(1))) {
                    if (ThreadUtils.isInterrupted(thread))
                        return new HashMap<>();
                    rootFile = cursor.getString(0);
                    topItem = rootFile.substring(pathSeperatorIndex, rootFile.indexOf('/', pathSeperatorIndex));
                    info = result.get(topItem);
                    if (info == null) {
                        info = new SizeCounter();
                        result.put(topItem, info);
                    }
                }
            }
        } catch (Throwable t) {
            AppLogger.error("MediaHelper", "FOLDER_SIZE", StringUtils2.describe(t));
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Newer platforms load a thumbnail of the requested size through the file's FileProvider uri.
     * Older ones look up the image's _id by exact path and fetch the MINI_KIND thumbnail. Returns
     * null when nothing matches or on error.
     */
    public static Bitmap loadThumbnail(FileEntry7 file, int width, int height) {
        Cursor cursor = null;
        try {
            if (DeviceInfo.hasLoadThumbnail()) {
                if (DeviceInfo.hasLoadThumbnail()) {
                    Uri u = FileProvider.buildUri(file);
                    // "w*h" is a form Size.parseSize accepts, such as "256*256".
                    String id = width + "*" + height;
                    return UiUtils.loadThumbnail(AppContext.resolver, u, Size.parseSize(id));
                }
                return null;
            } else {
                cursor = IoUtils.query(AppContext.resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idProjection, "_data=?", new String[]{file.path});
                if (cursor != null && cursor.moveToFirst()) {
                    long dbId = cursor.getLong(0);
                    return MediaStore.Images.Thumbnails.getThumbnail(AppContext.resolver, dbId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                }
            }
        } catch (Throwable t) {
            AppLogger.error("MediaHelper", "IMAGE", StringUtils2.describe(t));
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Reads per-file media metadata for audio, video or image from the matching media store table
     * and maps it by file name. Other categories, or devices that cannot query metadata, give an
     * empty map; interruption gives an empty map too.
     */
    public static HashMap<String, ContentInfo2> folderMeta(long category, String path) {
        HashMap<String, ContentInfo2> result = new HashMap<>();
        if (!DeviceInfo.canQueryMeta())
            return result;
        Cursor cursor = null;
        try {
            Uri baseUri;
            String[] metadata;
            if (category == 32768L) {
                baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Without restricted storage, the genre and bitrate positions hold _id and year so
                // the indexes stay fixed. Genre is then not read, and the bitrate field receives
                // the year value.
                String genre = DeviceInfo.isRestrictedStorage() ? "genre" : "_id";
                String bitrate = DeviceInfo.isRestrictedStorage() ? "bitrate" : "year";
                metadata = new String[]{"_data", "_id", "title", "artist", "album", "year", genre, "duration", bitrate};
            } else if (category == 65536L) {
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                metadata = new String[]{"_data", "_id", "title", "artist", "album", "resolution", "latitude", "longitude",
                        "duration", "datetaken"};
            } else if (category == 16384L) {
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                metadata = new String[]{"_data", "_id", "title", "latitude", "longitude", "datetaken", "width", "height"};
            } else
                return result;
            String selection = null;
            String[] selectionArgs = null;

            // Direct children of the folder only
            if (!StringUtils2.isEmpty(path)) {
                // Audio rows are further limited to music.
                if (category == 32768L)
                    selection = "is_music != 0 AND ";
                else
                    selection = "";
                selection += "_data LIKE ? AND _data NOT LIKE ?";
                selectionArgs = new String[]{path + "%/%", path + "%/%/%"};
            }
            cursor = IoUtils.query(AppContext.resolver, baseUri, metadata, selection, selectionArgs);
            if (cursor != null) {
                Thread thread = Thread.currentThread();
                while (cursor.moveToNext()) {
                    if (ThreadUtils.isInterrupted(thread))
                        return new HashMap<>();
                    ContentInfo2 meta;
                    if (category == 32768L) {
                        String id = cursor.getString(1);
                        String title = cursor.getString(2);
                        String artist = cursor.getString(3);
                        String album = cursor.getString(4);
                        String year = cursor.getString(5);
                        String genre = DeviceInfo.isRestrictedStorage() ? cursor.getString(6) : null;
                        // Duration arrives as a number string and is formatted for display, with 0
                        // as the fallback for an unparsable value.
                        String duration = ResourceStrings.formatDuration(AppContext.parseLong(0L, cursor.getString(7)));
                        String bitrate = cursor.getString(8);
                        meta = new ContentInfo2(id, title, artist, album, year, genre, duration, bitrate);
                    } else if (category == 65536L) {
                        String id = cursor.getString(1);
                        String title = cursor.getString(2);
                        String artist = cursor.getString(3);
                        String album = cursor.getString(4);
                        String resolution = cursor.getString(5);
                        String lat = cursor.getString(6);
                        String lng = cursor.getString(7);
                        String duration = ResourceStrings.formatDuration(AppContext.parseLong(0L, cursor.getString(8)));
                        cursor.getString(9);
                        meta = new ContentInfo2(id, title, artist, album, resolution, lat, lng, duration, 0);
                    } else {
                        String id = cursor.getString(1);
                        String title = cursor.getString(2);
                        cursor.getString(3);
                        cursor.getString(4);
                        cursor.getString(5);
                        int width = AppContext.parseInt(0, cursor.getString(6));
                        int height = AppContext.parseInt(0, cursor.getString(7));
                        meta = new ContentInfo2(id, width, title, height);
                    }
                    // Results are keyed by file name, not full path.
                    String filePath = StringUtils2.getFileName(cursor.getString(0), false, false);
                    result.put(filePath, meta);
                }
            }
        } catch (Throwable t) {
            AppLogger.error("MediaHelper", "FOLDER_META", StringUtils2.describe(t));
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Splits a listed row's ids (CursorPager keeps them in meta's tag) into four '|' fields as
     * ints: "7|3|41|40" gives [7, 3, 41, 40]. Missing ids or fewer than four fields give null.
     */
    public static int[] getDimensions(FileEntry7 file) {
        try {
            // meta must be a ContentInfo2 with a non-empty tag. A cast failure or a split with
            // fewer than four fields is caught, and null is returned.
            if (file.meta != null && !StringUtils2.isEmpty(((ContentInfo2) file.meta).tag)) {
                int[] result = new int[4];
                String[] dimensions = StringUtils2.splitCached(((ContentInfo2) file.meta).tag, 4, "\\|");
                result[0] = AppContext.parseInt(0, dimensions[0]);
                result[1] = AppContext.parseInt(0, dimensions[1]);
                result[2] = AppContext.parseInt(0, dimensions[2]);
                result[3] = AppContext.parseInt(0, dimensions[3]);
                return result;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Looks up the _id of the row whose _data matches path in the category's external table. It
     * then builds the item uri on INTERNAL for restricted paths and on EXTERNAL otherwise. Returns
     * null when no table fits, no row matches, or the id is not positive.
     */
    public static Uri findMediaId(long category, String path) {
        Uri uri = contentUriFor(category, "EXTERNAL");
        if (uri != null) {
            long id = -1;
            Cursor cursor = null;
            try {
                String s = "_data LIKE ?";
                String[] s2 = new String[]{path};
                String[] ss = new String[]{"_id"};
                cursor = IoUtils.query(AppContext.resolver, uri, ss, s, s2);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndexOrThrow(ss[0]));
                }
            } catch (Throwable t) {
                AppLogger.error("MediaHelper", "DbID", StringUtils2.describe(t));
            } finally {
                IoUtils.closeQuietly(cursor);
            }
            if (id > 0) {
                Uri result = contentUriFor(category, AppImpl.volumeRegistry.isRestrictedPath(path, true) ? "INTERNAL" : "EXTERNAL");
                if (result != null)
                    return ContentUris.withAppendedId(result, id);
            }
        }
        return null;
    }

    /**
     * Lazily builds and caches one set per media category. The cached instance itself is returned,
     * so callers must not change it; buildSelection copies from it into its own set. Every other
     * category gets a fresh empty set on each call.
     */
    public static Set<String> extensionSet(long category) {
        if (category == 16384L) {
            if (imageSet == null)
                return imageSet = createExtensionSet(category);
            return imageSet;
        } else if (category == 32768L) {
            if (audioSet == null)
                return audioSet = createExtensionSet(category);
            return audioSet;
        } else if (category == 65536L) {
            if (videoSet == null)
                return videoSet = createExtensionSet(category);
            return videoSet;
        } else if (category == 131072L) {
            if (documentSet == null)
                return documentSet = createExtensionSet(category);
            return documentSet;
        } else if (category == 262144L) {
            if (archiveSet == null)
                return archiveSet = createExtensionSet(category);
            return archiveSet;
        } else if (category == 524288L) {
            if (apkSet == null)
                return apkSet = createExtensionSet(category);
            return apkSet;
        } else
            return new HashSet<>();
    }

    /**
     * Splits the comma list from filterExtensions into an ordered set.
     */
    public static LinkedHashSet<String> createExtensionSet(long category) {
        return new LinkedHashSet<>(StringUtils2.splitToList(',', 0, 0, filterExtensions(category)));
    }

    /**
     * The media store uri of the file at path in the table of category, or null when the media
     * store does not list it.
     */
    public static Uri getContentUri(long category, String path) {
        Uri table = contentUriFor(category, "external");
        if (table == null || path == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Unlike findMediaId, this matches _data exactly, uses the lowercase volume name and
            // builds the item uri on the same table it searched.
            cursor = AppContext.resolver.query(table, new String[]{"_id"}, "_data=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("MEDIA", StringUtils2.stackTraceToString(th));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
