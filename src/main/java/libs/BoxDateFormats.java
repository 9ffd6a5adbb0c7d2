package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class BoxDateFormats {
	/**
	 * ISO 8601 times with an offset, such as "2014-04-21T14:57:13+04:00". RestUtils.parseDate reads it in GMT.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH);
}
