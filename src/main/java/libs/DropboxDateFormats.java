package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DropboxDateFormats {
	/**
	 * UTC times, 20 characters without milliseconds ("2015-05-12T15:50:38Z") or longer with them.
	 * RestUtils.parseDate reads them in GMT.
	 */
	public static final SimpleDateFormat noMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
	public static final SimpleDateFormat withMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
}
