package libs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The files shared through the HTTP server's /share path, by the id of the client (a cast session's
 * device address) that may fetch them.
 */
public final class ShareRegistry {
    public static final HashMap<String, HashSet<FileEntry7>> shared = new HashMap<>();

    /** Lets each of the clients fetch each of the files, on top of what they had. */
    public static void register(Set files, Set clientIds) {
        synchronized (shared) {
            for (Object id : clientIds) {
                HashSet<FileEntry7> set = shared.get((String) id);
                if (set == null) {
                    set = new HashSet<>();
                    shared.put((String) id, set);
                }
                for (Object file : files) {
                    set.add((FileEntry7) file);
                }
            }
        }
    }
}
