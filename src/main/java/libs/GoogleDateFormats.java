package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class GoogleDateFormats {
	/**
	 * RFC 3339 times in UTC with milliseconds, such as "2013-06-12T17:37:41.000Z". RestUtils.parseDate reads it in GMT.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
}
