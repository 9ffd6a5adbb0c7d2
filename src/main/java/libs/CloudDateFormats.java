package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class CloudDateFormats {
	/**
	 * Item times as RFC 1123 text, such as "Thu, 21 Mar 2013 18:31:23 +0000". RestUtils.parseDate reads it in GMT.
	 */
	public static final SimpleDateFormat MODIFIED_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
}
