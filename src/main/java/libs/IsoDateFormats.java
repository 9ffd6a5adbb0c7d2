/*
 * Holds four shared formatters for UTC-style ISO-8601 timestamps that differ only in their
 * fraction digits: none, one, two or three.
 */
package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class IsoDateFormats {
    public static final SimpleDateFormat isoFormatHundredths;
    public static final SimpleDateFormat isoFormatMillis;
    public static final SimpleDateFormat isoFormatSeconds;
    public static final SimpleDateFormat isoFormatTenths;

    static {
        // The English locale keeps the digits independent of the device locale. 'Z' is a quoted
        // literal, so no zone is parsed and each formatter uses its own time zone.
        Locale locale = Locale.ENGLISH;
        isoFormatSeconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", locale);
        isoFormatTenths = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", locale);
        isoFormatHundredths = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'", locale);
        isoFormatMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", locale);
    }
}
