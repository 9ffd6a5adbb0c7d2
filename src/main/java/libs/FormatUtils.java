package libs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * FTP time values (MDTM, MFMT and the MLST Modify fact): yyyyMMddHHmmss in UTC.
 */
public final class FormatUtils {
    /** One formatter per thread, since SimpleDateFormat is not thread-safe. */
    public static final ThreadLocal timestampFormat = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    public static String formatTime(long millis) {
        return ((DateFormat) timestampFormat.get()).format(new Date(millis));
    }
}
