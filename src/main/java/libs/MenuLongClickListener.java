package libs;

import android.view.View;

public final class MenuLongClickListener implements View.OnLongClickListener {

	public final int mode;

	public final ActivityHost activityHost;

	public MenuLongClickListener(ActivityHost activityHost, int mode) {
		this.activityHost = activityHost;
		this.mode = mode;
	}

	@Override
	public final boolean onLongClick(View view) {
		ToastUtils.show(this.activityHost.activity, LocaleHelper.getString(this.mode == 1 ? ResIds.clear : ResIds.menu), 0, false);
		return true;
	}
}
