package libs;

import com.fenbemex.AppImpl;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A scan that runs on its own thread (network hosts, renderers, folder sizes, cover art...) and
 * reports to its sink; what it found is kept in results, sorted by title.
 */
public abstract class Scanner2 extends Thread {
    public final ResultSink resultSink;
    public final ArrayList<ListEntry> results = new ArrayList<>();
    /** Orders titles: by the collator, names starting with '.' last. */
    public final Comparator titleComparator = new LocaleNameComparator(Collator.getInstance(), (byte) 0);
    /** Orders result entries by their titles. */
    public final Comparator comparator = new LocaleNameComparator(this, (byte) 1);
    public volatile boolean started;

    public Scanner2(ResultSink resultSink) {
        this.resultSink = resultSink;
    }

    /** The name results are saved under, also the log tag of the scan. */
    public abstract String getScannerName();

    @Override
    public synchronized void start() {
        started = true;
        super.start();
    }

    /**
     * Saves results under key as the scanner dialog restores them: entries joined by "#MiX#",
     * title and subtitle by "!MiX!", then the string extras joined by "@MiX@", encrypted.
     */
    public static void saveResults(String key, ArrayList<ListEntry> results) {
        StringBuilder sb = new StringBuilder();
        for (ListEntry entry : results) {
            if (sb.length() > 0) {
                sb.append("#MiX#");
            }
            sb.append(entry.getTitle()).append("!MiX!").append(entry.getSubtitle() == null ? "" : entry.getSubtitle());
            if (entry.data != null && entry.data.length > 0) {
                sb.append("!MiX!");
                for (int i = 0; i < entry.data.length; i++) {
                    if (i > 0) {
                        sb.append("@MiX@");
                    }
                    sb.append(entry.data[i] == null ? "" : entry.data[i]);
                }
            }
        }
        AppImpl.storage.putString(key, sb.length() == 0 ? "" : AppUtils3.encryptWithDefault(sb.toString()));
    }
}
