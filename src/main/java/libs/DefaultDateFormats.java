package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DefaultDateFormats {
	/**
	 * Item times as "2013-06-12 17:37:41". RestUtils.parseDate reads it in GMT.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
}
