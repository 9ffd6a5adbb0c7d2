/*
 * Shared pattern for local timestamps with milliseconds, English locale, and no zone.
 */
package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Timestamp formats. */
public abstract class TimestampFormats {

    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);

}
