/*
 * Collects LogEntry records. addEntry and addEvent each wrap a tag and its names into a LogEntry
 * and append it to its own list, entries or events. The other lists, the map and the counters
 * start empty or zero and are not touched here.
 */
package libs;

import com.android.apksig.SigningCertificateLineage;

import java.util.ArrayList;
import java.util.HashMap;

public final class RecordBuffer {
    public final ArrayList entries;
    public final ArrayList events;
    public final ArrayList records = new ArrayList<>();
    public final HashMap tags;
    public final ArrayList stamps;
    public final ArrayList ranges;

    public int count;

    public int depth;

    public SigningCertificateLineage sink;
    public final ArrayList stack;

    public int limit;

    public RecordBuffer() {
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        stamps = new ArrayList<>();
        new HashMap<>();
        ranges = new ArrayList<>();
        tags = new HashMap<>();
        stack = new ArrayList<>();
        events = new ArrayList<>();
        entries = new ArrayList<>();
    }

    /**
     * Entries keep call order. A call with no names still appends one entry, because varargs then
     * passes an empty array.
     */
    public final void addEntry(int tag, Object... names) {
        LogEntry e = new LogEntry(tag, names);
        entries.add(e);
    }

    public final void addEvent(int tag, Object... names) {
        LogEntry e = new LogEntry(tag, names);
        events.add(e);
    }
}
