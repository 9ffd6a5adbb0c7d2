package libs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The mount observers of bookmarked locations, keyed by the bookmark's URI; removing a bookmark
 * unregisters its observer.
 */
public final class MountWatcher {
    public static final AtomicBoolean enabled = new AtomicBoolean(false);
    public static final Map<String, MountObserver> observers = new HashMap<>();

    private MountWatcher() {
    }
}
