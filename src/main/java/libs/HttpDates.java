package libs;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTP dates (RFC 7231): written as IMF-fixdate, read in that form, the two obsolete ones
 * (RFC 850 and asctime) and the ISO 8601 UTC form that client-modified headers carry. Date
 * formats are not thread-safe, so each thread keeps its own.
 */
public final class HttpDates {
    public static final String[] PATTERNS = {"EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy", "yyyy-MM-dd'T'HH:mm:ss'Z'"};

    /** The ISO 8601 UTC format (2020-01-31T12:00:00Z). */
    public static final ThreadLocal formatter = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return create(PATTERNS[3]);
        }
    };

    public static SimpleDateFormat create(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static String formatDate(Date date) {
        return create(PATTERNS[0]).format(date);
    }

    /** The date in any of the four forms, or null when none fits. */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (String pattern : PATTERNS) {
            Date date = create(pattern).parse(value, new ParsePosition(0));
            if (date != null) {
                return date;
            }
        }
        return null;
    }
}
