package libs;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateFormats {
	/**
	 * Times as "2013-06-12 17:37:41", as the file, folder and account replies give them.
	 * RestUtils.parseDate reads it in GMT.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	/**
	 * RFC 3339 in UTC with milliseconds, written into upload and update requests.
	 */
	public static final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

	static {
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
