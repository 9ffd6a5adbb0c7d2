package libs;

import com.fenbemex.activities.ToolbarActivity;

/**
 * The list-popup hooks of a ToolbarActivity. Kind 0 runs before the popup is shown: the bar's
 * auto-hide is held back while the menu is open. Kind 1 runs after it has been dismissed: the
 * bar and system UI go back to their idle state.
 */
public final class PopupListener implements DismissCallback {
	public final ToolbarActivity activity;
	public final byte kind;

	public PopupListener(ToolbarActivity activity, byte kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void onDismiss() {
		if (this.kind == 0) {
			this.activity.uiHandler.removeCallbacks(this.activity.hideRunnable);
		} else {
			this.activity.hideTopBarIfIdle();
		}
	}
}
