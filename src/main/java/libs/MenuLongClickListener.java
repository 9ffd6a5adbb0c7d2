/*
 * Long-pressing the view shows a toast with a label: mode 1 shows the clear label, and any other
 * mode shows the menu label.
 */
package libs;

import android.view.View;
import com.fenbemex.beta.R;

public final class MenuLongClickListener implements View.OnLongClickListener {

	public final int mode;

	public final BrowseDrawerController activityHost;

	public MenuLongClickListener(BrowseDrawerController activityHost, int mode) {
		this.activityHost = activityHost;
		this.mode = mode;
	}

	@Override
	public final boolean onLongClick(View view) {
		ToastUtils.show(this.activityHost.activity, LocaleHelper.getString(this.mode == 1 ? R.string.clear : R.string.menu), 0, false);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
