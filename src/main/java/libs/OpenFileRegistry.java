package libs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The files this app holds open on each SMB share, so that a file is not deleted or moved from
 * under a stream still reading it. Paths compare as SMB does, ignoring case and slash direction.
 */
public final class OpenFileRegistry {
    private static final HashMap<String, ArrayList<Object>> OPEN = new HashMap<>();

    private OpenFileRegistry() {
    }

    private static String key(String share, String path) {
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return (share + "/" + p).toLowerCase(Locale.ROOT);
    }

    public static void registerOpen(String share, String path, Object file) {
        String key = key(share, path);
        synchronized (OPEN) {
            ArrayList<Object> files = OPEN.get(key);
            if (files == null) {
                files = new ArrayList<>();
                OPEN.put(key, files);
            }
            files.add(file);
        }
    }

    public static void unregisterOpen(String share, String path, Object file) {
        String key = key(share, path);
        synchronized (OPEN) {
            ArrayList<Object> files = OPEN.get(key);
            if (files != null && files.remove(file) && files.isEmpty()) {
                OPEN.remove(key);
            }
        }
    }

    /**
     * Throws IllegalStateException when the file, or for a folder anything inside it, is open.
     */
    public static void checkBeforeDelete(String share, String path, boolean isDir) {
        String key = key(share, path);
        synchronized (OPEN) {
            for (Map.Entry<String, ArrayList<Object>> entry : OPEN.entrySet()) {
                String open = entry.getKey();
                if (!entry.getValue().isEmpty() && (open.equals(key) || isDir && open.startsWith(key + "/"))) {
                    throw new IllegalStateException("In use: " + path);
                }
            }
        }
    }
}
