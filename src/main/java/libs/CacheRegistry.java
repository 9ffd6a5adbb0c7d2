package libs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Which file system serves a path. File systems are registered under the path they are mounted
 * at (an archive, a volume, a server's URL); a path goes to the one with the longest prefix, and
 * everything else to the local file system.
 */
public final class CacheRegistry {
    /** The plain local file system: AbstractFileSystem's own defaults work on java.io.File. */
    public static final class LocalFs extends AbstractFileSystem {
    }

    public static final AbstractFileSystem localRoot = new LocalFs();
    public static final AbstractFileSystem localFs = localRoot;
    public static final AbstractFileSystem localFileSystem = localRoot;
    private static final CacheRegistry instance = new CacheRegistry();

    public static final Map<String, AbstractFileSystem> fileSystems = new HashMap<>();
    public static final Map<String, AbstractFileSystem> cache = fileSystems;
    public static final Map<String, AbstractFileSystem> archiveCache = new HashMap<>();
    /** Paths to treat as another type, such as a theme folder read as "zip". */
    public static final Map<String, String> aliases = new HashMap<>();

    public static CacheRegistry getInstance() {
        return instance;
    }

    public static AbstractFileSystem get(String path) {
        return open(path, null, true, true);
    }

    public static AbstractFileSystem forPath(String path) {
        return get(path);
    }

    public static AbstractFileSystem fromEntry(FileEntry7 entry) {
        return entry.getFileSystem() != null ? entry.getFileSystem() : get(entry.path);
    }

    /** The file system for path; a password is handed to it when given. */
    public static AbstractFileSystem open(String path, String password, boolean create, boolean cached) {
        AbstractFileSystem best = null;
        int bestLength = -1;
        if (path != null) {
            synchronized (fileSystems) {
                for (Map.Entry<String, AbstractFileSystem> e : fileSystems.entrySet()) {
                    String key = e.getKey();
                    if (key.length() > bestLength && (path.equals(key) || path.startsWith(key.endsWith("/") ? key : key + "/"))) {
                        best = e.getValue();
                        bestLength = key.length();
                    }
                }
            }
        }
        if (best == null) {
            return localRoot;
        }
        if (password != null) {
            best.setPassword(password);
        }
        return best;
    }

    public static AbstractFileSystem resolve(String path, String password, boolean create, boolean cached) {
        return open(path, password, create, cached);
    }

    public static AbstractFileSystem resolvePath(String path, String password, boolean create, boolean cached) {
        return open(path, password, create, cached);
    }

    public static AbstractFileSystem getFileSystem(String path, String password, boolean create, boolean cached) {
        return open(path, password, create, cached);
    }

    public static void register(String path, AbstractFileSystem fs) {
        synchronized (fileSystems) {
            if (fs == null) {
                fileSystems.remove(path);
            } else {
                fileSystems.put(path, fs);
            }
        }
    }

    public static AbstractFileSystem remove(String path) {
        synchronized (fileSystems) {
            return fileSystems.remove(path);
        }
    }

    /** Unregisters the file system at path and releases it. */
    public static void closeAndRemove(String path) {
        AbstractFileSystem fs = remove(path);
        synchronized (archiveCache) {
            AbstractFileSystem archived = archiveCache.remove(path);
            if (archived != null) {
                archived.release();
            }
        }
        if (fs != null) {
            fs.release();
        }
    }

    public static void putAlias(String path, String type) {
        synchronized (aliases) {
            aliases.put(path, type);
        }
    }

    public static String removeAlias(String path) {
        synchronized (aliases) {
            return aliases.remove(path);
        }
    }

    private static final String[] ARCHIVE_EXTENSIONS = {"zip", "jar", "apk", "apks", "xapk", "7z", "rar", "tar", "gz", "tgz", "bz2", "xz", "epub", "docx", "xlsx", "odt"};

    /** Whether path names an archive: by its alias, or by its extension. */
    public static boolean isArchive(String path) {
        if (path == null) {
            return false;
        }
        synchronized (aliases) {
            if (aliases.containsKey(path)) {
                return true;
            }
        }
        return isSupported(path, ARCHIVE_EXTENSIONS);
    }

    public static boolean isSupported(String path, Object extensions) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (extensions instanceof Set) {
            return ((Set) extensions).contains(ext);
        }
        if (extensions instanceof String[]) {
            for (String e : (String[]) extensions) {
                if (e.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean matchesScheme(String path, String prefix) {
        return path != null && prefix != null && path.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean matchesWithName(String path, Pattern pattern) {
        return path != null && pattern.matcher(path).find();
    }
}
