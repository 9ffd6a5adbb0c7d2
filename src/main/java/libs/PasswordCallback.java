package libs;

import android.app.Activity;

/**
 * The password typed for an encrypted PDF: reads the document's metadata again, now with that
 * password, behind a waiting dialog.
 */
public final class PasswordCallback implements VarargsPredicate {
	public final Activity activity;
	public final FileEntry7 entry;
	public final MediaMetadataHelper helper;
	public final FinishCallback callback;
	public final boolean fromCache;
	public final boolean forceRefresh;

	public PasswordCallback(Activity activity, FileEntry7 entry, MediaMetadataHelper helper, FinishCallback callback,
			boolean fromCache, boolean forceRefresh) {
		this.activity = activity;
		this.entry = entry;
		this.helper = helper;
		this.callback = callback;
		this.fromCache = fromCache;
		this.forceRefresh = forceRefresh;
	}

	@Override
	public boolean test(Object... args) {
		TaskRunner.startWaiting(activity, true, true,
				new PdfMetadataLoader(helper, entry, activity, (String) args[0], fromCache, forceRefresh, callback));
		return true;
	}
}
