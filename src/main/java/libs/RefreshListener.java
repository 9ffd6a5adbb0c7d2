package libs;

import com.fenbemex.activities.LocalizeActivity;

/**
 * Pull-to-refresh of the localizer: loads the current resource again. With unsaved edits the
 * activity only asks to commit them first.
 */
public final class RefreshListener implements Task2 {
	public final LocalizeActivity activity;

	public RefreshListener(LocalizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void execute() {
		if (activity.hasChanges) {
			activity.refreshLayout.setRefreshing(false);
		}
		activity.selectResource(activity.lastIndex);
	}
}
