package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DateFormats2 {
	/**
	 * ISO 8601 times with milliseconds and an offset, such as "2009-09-25T16:49:56.000-07:00". RestUtils.parseDate reads it in GMT.
	 */
	public static final SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH);
}
