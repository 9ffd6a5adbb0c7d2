package libs;

import com.fenbemex.AppImpl;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Path helpers of the browser: home and storage folders, kinds of paths (search results, archives,
 * LAN, server and cloud schemes, media), and path comparison. Containment tests are
 * VolumeRegistry.isUnderPath, search paths VolumeRegistry.indexOfQueryText.
 */
public final class ItemUtils {

    /** The base folder of disk-usage measurements: the primary storage. */
    public static final String basePath = VolumeRegistry.getExternalPath();

    private ItemUtils() {
    }

    /** The user's home folder (settings), else the primary storage. */
    public static String getHomePath() {
        String home = AppImpl.storage.getHomeFolder();
        return StringUtils2.isEmpty(home) ? getStoragePath() : home;
    }

    public static String getStoragePath() {
        return VolumeRegistry.getExternalPath();
    }

    public static Object storageManager() {
        return AppUtils4.appContext.getSystemService("storage");
    }

    /** The menu item's title with suffix appended ("Save as" + "\u2026"). */
    public static String appendTitle(ListEntry item, StringBuilder sb, String suffix) {
        sb.append(item.getTitle());
        sb.append(suffix);
        return sb.toString();
    }

    // Kinds of paths

    /** A search result list ("/folder/?text=..."). */
    public static boolean isSearchResult(String path) {
        return VolumeRegistry.indexOfQueryText(path) >= 0;
    }

    /** Not a plain folder: a category list or a search result. */
    public static boolean isSpecial(String path) {
        return FileUrlCheck.isSpecialPath(path) || isSearchResult(path);
    }

    /** The root of the file system or of a storage volume. */
    public static boolean isRootPath(String path) {
        if (StringUtils2.isEmpty(path) || "/".equals(path)) {
            return true;
        }
        return AppImpl.volumeRegistry.getPaths(true).contains(path);
    }

    /** A local entry that the media store indexes (on the primary storage). */
    public static boolean isMediaStoreRoot(FileEntry7 entry) {
        return entry != null && entry.isLocal && VolumeRegistry.isUnderPath(entry.path, getStoragePath());
    }

    /** Where the path enters an archive ("/sd/a.zip/x" gives the index of "/a.zip"), or -1. */
    public static int indexOfArchive(String path) {
        if (path == null) {
            return -1;
        }
        Matcher m = ArchiveFileSystem2.archivePattern.matcher(path.endsWith("/") ? path : path + "/");
        return m.matches() ? m.end(1) : -1;
    }

    public static boolean isInArchive(String path) {
        return indexOfArchive(path) >= 0;
    }

    /** A host on the local network (192.168.x.x, 10.0.x.x). */
    public static boolean isLanPath(String path) {
        return path != null && VolumeRegistry.localNetworkPattern.matcher(path).find();
    }

    /** A file-server scheme: FTP(S), SFTP, SCP, SMB, NFS, Bluetooth, WebDAV. */
    public static boolean isServerPath(String path) {
        return hasScheme(path, 0, 13);
    }

    /** A cloud-storage scheme. */
    public static boolean isCloudPath(String path) {
        return hasScheme(path, 14, 28);
    }

    private static boolean hasScheme(String path, int first, int last) {
        if (StringUtils2.isEmpty(path) || path.indexOf("://") <= 0) {
            return false;
        }
        for (int id = first; id <= last; id++) {
            Object scheme = CloudSchemeRegistry.getProvider(id);
            if (scheme != null && path.startsWith(scheme + "://")) {
                return true;
            }
        }
        return false;
    }

    /** A web address. */
    public static boolean isUrl(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        return p.startsWith("http://") || p.startsWith("https://");
    }

    /** A remote file that a player can read as a stream: web, SMB, FTP and WebDAV addresses. */
    public static boolean isStreamable(String path) {
        return isUrl(path) || VolumeRegistry.isWebScheme(path) || VolumeRegistry.isNetworkUrl(path) || isServerPath(path);
    }

    /** A path on this device's file system. */
    public static boolean isLocalStorage(String path) {
        return path != null && path.startsWith("/");
    }

    public static boolean isMediaFile(String path) {
        return path != null && MimeTypes.isMedia(StringUtils2.getExtension(path));
    }

    /** A remembered folder that can still be used instead of the default one. */
    public static boolean isUsable(String path, String fallback) {
        if (StringUtils2.isEmpty(path) || path.equals(fallback)) {
            return false;
        }
        return !isLocalStorage(path) || new File(path).isDirectory();
    }

    /** Whether the archive entry name lies inside the folder name ("a/b/c" inside "a/b"). */
    public static boolean matchesPrefix(String entryName, String name) {
        if (entryName == null || name == null) {
            return false;
        }
        String folder = name.endsWith("/") ? name : name + "/";
        return entryName.startsWith(folder) && entryName.length() > folder.length();
    }

    // Comparison

    /** Same path, trailing slashes aside. */
    public static boolean samePath(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return trimSlash(a).equals(trimSlash(b));
    }

    private static String trimSlash(String path) {
        int end = path.length();
        while (end > 1 && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(0, end);
    }

    /** The path with its links resolved (/sdcard gives /storage/emulated/0); remote paths stay. */
    public static String resolveAlias(String path) {
        if (!isLocalStorage(path)) {
            return path;
        }
        try {
            return new File(path).getCanonicalPath();
        } catch (Throwable th) {
            return path;
        }
    }

    /** Whether path, its links resolved, is folder or lies inside it. */
    public static boolean isAliasOf(String path, String folder) {
        return VolumeRegistry.isUnderPath(resolveAlias(path), resolveAlias(folder));
    }
}
