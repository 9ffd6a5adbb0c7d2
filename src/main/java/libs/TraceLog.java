package libs;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Times named sections: a begin call notes the start, the matching end call logs the elapsed
 * milliseconds under the tag "TraceLog".
 */
public abstract class TraceLog {
    private static final ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<>();

    public static void begin(String name) {
        starts.put(name, System.nanoTime());
    }

    public static void end(String name) {
        Long start = starts.remove(name);
        if (start != null) {
            Log.d("TraceLog", name + " > " + (System.nanoTime() - start) / 1000000L + " ms");
        }
    }

    public static void beginRemote(String name) {
        begin(name + "#remote");
    }

    public static void endRemote(String name) {
        end(name + "#remote");
    }

    public static void beginSection(String name) {
        begin(name);
    }

    public static void endSection(String name) {
        end(name);
    }

    public static void beginTiming(String name) {
        begin(name);
    }

    public static void endTiming(String name) {
        end(name);
    }

    public static void beginTrace(String name) {
        begin(name + "#trace");
    }

    public static void endTrace(String name) {
        end(name + "#trace");
    }

    public static void start(String name) {
        begin(name);
    }

    public static void exit(String name) {
        end(name);
    }

    public static void leave(String name) {
        end(name);
    }
}
