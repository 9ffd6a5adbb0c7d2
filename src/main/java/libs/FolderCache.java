package libs;

import java.util.HashMap;

/**
 * Per-folder data kept in memory, by the hash of the folder's path (StringUtils.hashString), beside
 * the "folder_data" table that stores it; currentId and currentPath name the folder whose entry is in
 * use. ErrorPoster.clearFolderCache drops the entries of folders whose media changed. All access
 * holds lock.
 */
public final class FolderCache {
    public static final Object lock = new Object();
    public static final HashMap<Integer, Object> entries = new HashMap<>();
    public static int currentId;
    public static String currentPath;

    private FolderCache() {
    }
}
