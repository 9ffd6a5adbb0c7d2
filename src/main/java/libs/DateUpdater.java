package libs;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A typed date waiting to be shown: ActionRunnable6 kind 5 parses lastText with format, shows the
 * date in dateView and moves calendar to it, or blanks dateView when lastText is no date.
 */
public final class DateUpdater {
	public final TextView dateView;
	public final SimpleDateFormat format;
	public final Calendar calendar;
	public String lastText;

	public DateUpdater(TextView dateView, SimpleDateFormat format, Calendar calendar) {
		this.dateView = dateView;
		this.format = format;
		this.calendar = calendar;
	}
}
