package libs;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.TreeMap;

/**
 * A parsed subtitle file: its styles by name, its captions by start time in milliseconds, and the
 * non-fatal problems met while parsing.
 */
public final class SubtitleDocument {
    public Hashtable styles = new Hashtable();
    public TreeMap captions = new TreeMap();
    public String warnings = "List of non fatal errors produced during parsing:\n\n";
    /** The label of the subtitle track the document was loaded for (the player sets it). */
    public String target;

    /** Ends parsing: styles that no caption uses are dropped. */
    public void finish() {
        HashSet<Object> used = new HashSet<>();
        for (Object caption : captions.values()) {
            Object style = ((Chapter) caption).style;
            if (style != null) {
                used.add(style);
            }
        }
        styles.values().retainAll(used);
    }
}
