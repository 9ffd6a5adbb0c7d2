/*
 * Imports a settings backup once a result arrives. The whole file at path is read and its bytes go
 * to AppImpl.storage.importBackup. A successful import posts a UiRunnable carrying the confirm
 * flag to the activity's UI thread.
 */
package libs;

import android.app.Activity;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

public final class BrowseTask3 implements ResultListener {

	public final BrowseActivity activity;
	public final String path;
	public final boolean confirm;

	public BrowseTask3(BrowseActivity browseActivity, String path2, boolean confirm2) {
		activity = browseActivity;
		path = path2;
		confirm = confirm2;
	}

	@Override
	public final void onResult(ByteProgressListener progressListener) {
		String settingsPath = path;
		ThreadGroup group = BrowseActivity.browseThreads;
		boolean ret = false;
		try {
			ret = AppImpl.storage.importBackup(ThreadUtils.readAll(
					PathUtils.getEntry(settingsPath).openStream(0L)));
		} catch (Throwable e) {
			Logger.i("SETTINGS", StringUtils.describe(e));
			// A failure to open, read or import is logged and shown as a failed toast. It leaves
			// ret false, so no UI step follows.
			ToastUtils.show(R.string.failed);
		}
		if (ret) {
			Activity uiActivity = activity;
			boolean confirmed = confirm;
			uiActivity.runOnUiThread(new UiRunnable(uiActivity, confirmed, (byte) 1));
		}

	}

}
