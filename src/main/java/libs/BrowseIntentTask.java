package libs;

import android.content.Intent;

import com.fenbemex.activities.BrowseActivity;

import java.util.HashSet;

/**
 * BrowseActivity's intent work off the UI thread (BrowseActivity names it IntentTask). Kind 0 hands
 * a new intent to the activity as onNewIntent does; kind 1 receives a share (SEND or
 * SEND_MULTIPLE): the shared streams, or a shared text saved as a file (AppUtils2.getSharedUris),
 * become entries that are offered for copying (or packing, when ArchiveActivity marked the share
 * with extra_archive_to).
 */
public final class BrowseIntentTask implements Runnable {
	public final BrowseActivity activity;
	public final Intent intent;
	public final byte kind;

	public BrowseIntentTask(BrowseActivity activity, Intent intent, byte kind) {
		this.activity = activity;
		this.intent = intent;
		this.kind = kind;
	}

	@Override
	public final void run() {
		final BrowseActivity activity = this.activity;
		final Intent intent = this.intent;
		if (kind == 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						activity.onNewIntent(intent);
					}
				}
			});
			return;
		}

		HashSet entries = new HashSet();
		try {
			entries = AppUtils2.getSharedUris(intent, true);
		} catch (Throwable th) {
			AppLogger.errorFormat("BROWSE", "SHARE", StringUtils2.stackTrace(th));
		}
		activity.scheduleShare(entries, intent.getBooleanExtra("extra_archive_to", false) ? "extra_archive_to" : "extra_copy_to", intent, true);
	}
}
