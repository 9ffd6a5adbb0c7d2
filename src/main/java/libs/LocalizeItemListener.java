package libs;

import com.fenbemex.activities.LocalizeActivity;

/**
 * Set on the localizer's adapter once the table is bound: while it is set, a long press on a row
 * opens that row's edit dialog for the activity.
 */
public final class LocalizeItemListener {
	public final LocalizeActivity activity;

	public LocalizeItemListener(LocalizeActivity activity) {
		this.activity = activity;
	}
}
