package libs;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The media categories (content://mix/...) and the media store under the names their callers
 * use; the work is done by FileStateTracker.
 */
public class FileUrlCheck extends FileStateTracker {
    public static final Uri albumArtUri = audioAlbumUri;

    // A category's content://mix URI.

    public static String archiveSet(long category) {
        return categoryUriString(category);
    }

    public static String archivePrefix(long category) {
        return categoryUriString(category);
    }

    public static String categoryPath(long category) {
        return categoryUriString(category);
    }

    public static String getCategoryPath(long category) {
        return categoryUriString(category);
    }

    public static String getPrefix(long category) {
        return categoryUriString(category);
    }

    public static String getScheme(long category) {
        return categoryUriString(category);
    }

    public static String getSchemePrefix(long category) {
        return categoryUriString(category);
    }

    public static String toPath(long category) {
        return categoryUriString(category);
    }

    /** The package of an app category. */
    public static String apkSet(long category) {
        return packageForCategory(category);
    }

    public static String labelFor(long category) {
        return categoryLabel(category);
    }

    public static String getName(long category) {
        return categoryLabel(category);
    }

    public static int getMediaTypeResId(long category) {
        return categoryStringRes(category);
    }

    public static String getExtensions(long category) {
        return filterExtensions(category);
    }

    public static boolean isGroup(long category) {
        return isFolderCategory(category);
    }

    public static long[] categoryTypes() {
        return allCategories();
    }

    /** True for the categories whose lists can be filtered by extension. */
    public static boolean isFilterSupported(long category) {
        return isMediaPath(categoryUriString(category));
    }

    // The category of a path, URI, MIME type or extension.

    public static long getCategory(String path) {
        return categoryOf(path);
    }

    public static long getMediaFlags(String path) {
        return categoryOf(path);
    }

    public static long getFileId(String path) {
        return categoryOf(path);
    }

    public static long resolvePageSize(String path) {
        return categoryOf(path);
    }

    public static long resolve(Uri uri) {
        return categoryOfUri(uri);
    }

    public static long getSearchId(Uri uri) {
        return categoryOfUri(uri);
    }

    public static long getTypeFlags(String mimeType) {
        return categoryOfMime(mimeType);
    }

    public static long typeCodeOf(String extension) {
        return categoryOfExtension(extension);
    }

    public static long getFileType(String extension) {
        return categoryOfExtension(extension);
    }

    /** The drawer icon of a category path. */
    public static int audioExtensions(String path) {
        return iconForPath(path);
    }

    public static String getContentPath(String uri) {
        return extractPathFromUri(uri);
    }

    // Kinds of paths.

    public static boolean isUrl(String path) {
        return isContentMixUri(path);
    }

    public static boolean isCategoryUrl(String path) {
        return isContentMixUri(path);
    }

    public static boolean isCategoryPath(String path) {
        return isContentMixUri(path);
    }

    public static boolean isStorageRoot(String path) {
        return isContentMixUri(path);
    }

    public static boolean isSpecialPath(String path) {
        return isContentMixUri(path);
    }

    public static boolean isVirtualPath(String path) {
        return isContentMixUri(path);
    }

    public static boolean isSearchUri(String path) {
        return isContentMixUri(path);
    }

    public static boolean isSupported(String path) {
        return isContentMixUri(path);
    }

    public static boolean isValidUrl(String path) {
        return isContentMixUri(path);
    }

    public static boolean isArchivePath(String path) {
        return isContentMixUri(path);
    }

    public static boolean isFilterable(String path) {
        return isMediaPath(path);
    }

    public static boolean canFilter(String path) {
        return isMediaPath(path);
    }

    // Media store.

    public static Uri contentUri(long category, String volumeName) {
        return contentUriFor(category, volumeName);
    }

    public static Uri getMediaUri(long category, String volumeName) {
        return contentUriFor(category, volumeName);
    }

    public static Uri getTempUri(long category, String path) {
        return findMediaId(category, path);
    }

    public static Cursor query(long category, QueryRequest request, String searchText, int positionType, String volumeName, String filter,
                               long startFlags, int offset, int limit, HashSet extensions, CancelableSignal signal) {
        return queryCategory(category, request, searchText, positionType, volumeName, filter, startFlags, offset, limit, extensions, signal);
    }

    public static Cursor queryFiles(long category, QueryRequest request, String searchText, int positionType, String volumeName, String filter,
                                    long startFlags, int offset, int limit, HashSet extensions, CancelableSignal signal) {
        return queryCategory(category, request, searchText, positionType, volumeName, filter, startFlags, offset, limit, extensions, signal);
    }

    public static HashMap loadCache(int category, String folderPath) {
        return folderMeta(category, folderPath);
    }

    public static Bitmap loadSystemThumbnail(FileEntry7 file, int width, int height) {
        return loadThumbnail(file, width, height);
    }

    /** Updates or inserts the media row of the file. */
    public static Uri insert(FileEntry7 file) {
        return insertMedia(file);
    }

    public static Uri getAttributesUri(FileEntry7 file) {
        return insertMedia(file);
    }

    /** Marks the folder of a path whose media row was just written. */
    public static void delete(String path) {
        excludePath(path);
    }

    public static void check(FileEntry7 file) {
        addMedia(file, false);
    }

    public static void check(FileEntry7 file, boolean force, boolean refresh, boolean evenUnmounted) {
        addMediaInternal(file, force, refresh, evenUnmounted);
    }

    public static void scan(FileEntry7 file, boolean force, boolean refresh, boolean evenUnmounted) {
        addMediaInternal(file, force, refresh, evenUnmounted);
    }

    public static void scanMedia(FileEntry7 file, boolean force, boolean refresh, boolean evenUnmounted) {
        addMediaInternal(file, force, refresh, evenUnmounted);
    }

    /**
     * The document URI of a path inside a document tree the user granted (treeRoot, the tree's
     * URI), with the external storage provider's ids: "primary:" plus the path below the primary
     * storage, or "<volume id>:" plus the path below /storage/<volume id>. null without a tree or
     * for another path.
     */
    public static Uri buildDocUri(Object treeRoot, String path) {
        if (!(treeRoot instanceof Uri) || path == null) {
            return null;
        }
        String external = VolumeRegistry.getExternalPath();
        String documentId;
        if (path.equals(external)) {
            documentId = "primary:";
        } else if (path.startsWith(external + "/")) {
            documentId = "primary:" + path.substring(external.length() + 1);
        } else if (path.startsWith("/storage/") && path.length() > 9) {
            String rest = path.substring(9);
            int slash = rest.indexOf('/');
            documentId = slash < 0 ? rest + ":" : rest.substring(0, slash) + ":" + rest.substring(slash + 1);
        } else {
            return null;
        }
        return android.provider.DocumentsContract.buildDocumentUriUsingTree((Uri) treeRoot, documentId);
    }

    /** The stat of a local path by name: size, mtime (ms), mode, uid, gid, inode; empty when it cannot be read. */
    public static java.util.Map getAttributes(String path) {
        java.util.HashMap attributes = new java.util.HashMap();
        try {
            android.system.StructStat stat = android.system.Os.stat(path);
            attributes.put("size", stat.st_size);
            attributes.put("mtime", stat.st_mtime * 1000L);
            attributes.put("mode", stat.st_mode);
            attributes.put("uid", stat.st_uid);
            attributes.put("gid", stat.st_gid);
            attributes.put("inode", stat.st_ino);
        } catch (Throwable ignored) {
        }
        return attributes;
    }
}
