package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class ModifiedDateFormats {
	/**
	 * Dropbox API 1 times, such as "Sat, 21 Aug 2010 22:31:20 +0000". RestUtils.parseDate reads it in GMT.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
}
