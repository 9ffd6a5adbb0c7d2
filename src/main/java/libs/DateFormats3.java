/*
 * Holds one shared English-locale SimpleDateFormat for RFC 822 style dates.
 */
package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DateFormats3 {
	public static final SimpleDateFormat RFC_822_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZZ", Locale.ENGLISH);
}
