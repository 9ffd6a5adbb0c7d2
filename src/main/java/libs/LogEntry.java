package libs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One record: a log line queued by AppLogger for its writer thread (level, tag, message and
 * error, stamped when made), or a tagged row of values kept by RecordBuffer and PairStore.
 */
public final class LogEntry {
    public final long time = System.currentTimeMillis();
    public final String level, tag, message;
    public final Throwable error;
    public final int id;
    public final Object[] values;

    public LogEntry(String level, String tag, String message, Throwable error) {
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.error = error;
        this.id = 0;
        this.values = null;
    }

    public LogEntry(int id, Object... values) {
        this.level = null;
        this.tag = null;
        this.message = null;
        this.error = null;
        this.id = id;
        this.values = values;
    }

    /** The line the log writer stores: "MM-dd HH:mm:ss.SSS L/tag: message", then the stack trace. */
    @Override
    public String toString() {
        if (level == null) {
            return id + "=" + java.util.Arrays.toString(values);
        }
        StringBuilder sb = new StringBuilder(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)))
                .append(' ').append(level).append('/').append(tag).append(": ").append(message);
        if (error != null) {
            sb.append('\n').append(StringUtils2.stackTraceToString(error));
        }
        return sb.toString();
    }
}
