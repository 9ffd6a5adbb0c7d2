/*
 * Callback that posts a DispatchRunnable2 with its owner, the call arguments and its message onto
 * the owner's activity UI thread, returning false and doing nothing when the owner has no
 * activity.
 */
package libs;

import android.app.Activity;

public final class ShowMessageCallback implements VarargsPredicate {
	public final BrowseDrawerController owner;
	public final java.lang.String message;

	public ShowMessageCallback(BrowseDrawerController host, java.lang.String msg) {
		this.owner = host;
		this.message = msg;
	}

	@Override
	public final boolean test(java.lang.Object[] args) {
		BrowseDrawerController host = this.owner;
		Activity activity = host.activity;
		if (activity == null) {
			return false;
		} else {
			activity.runOnUiThread(new DispatchRunnable2(host, args, this.message, (byte) 6));
			return true;
		}
	}
}
