package libs;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.fenbemex.activities.BrowseActivity;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * BrowseActivity's intent work off the UI thread (BrowseActivity names it IntentTask). Kind 0 hands
 * a new intent to the activity as onNewIntent does; kind 1 receives a share (SEND or
 * SEND_MULTIPLE): the shared streams become entries that are offered for copying (or packing, when
 * ArchiveActivity marked the share with extra_archive_to).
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
			ArrayList<Uri> uris = new ArrayList<>();
			if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
				ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (list != null) {
					for (Parcelable p : list) {
						if (p instanceof Uri) {
							uris.add((Uri) p);
						}
					}
				}
			} else {
				Parcelable p = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (p instanceof Uri) {
					uris.add((Uri) p);
				}
			}
			for (Uri uri : uris) {
				String path = AppUtils2.uriToPath(uri);
				if (StringUtils2.isEmpty(path)) {
					continue;
				}
				FileEntry7 entry = AppUtils3.findEntry(path);
				if (entry == null) {
					entry = FileEntry7.create(path, "", EncryptionChecker.get(path), false);
				}
				entries.add(entry);
			}
		} catch (Throwable th) {
			AppLogger.errorFormat("BROWSE", "SHARE", StringUtils2.stackTrace(th));
		}
		activity.scheduleShare(entries, intent.getBooleanExtra("extra_archive_to", false) ? "extra_archive_to" : "extra_copy_to", intent, true);
	}
}
