package libs;

import android.app.Activity;

import java.util.HashSet;

/**
 * The password typed for an encrypted PDF whose metadata is to be edited (ActionRunnable's
 * password prompt, kind 2): the PDF's metadata is read again with it behind a waiting dialog and
 * the edit dialog opens, as PasswordCallback does for viewing.
 */
public final class PermissionCallback implements VarargsPredicate {
	public final MediaMetadataHelper helper;
	public final Activity activity;
	public final HashSet items;
	public final FileEntry7 file;
	public final FinishCallback callback;
	public final byte kind;

	public PermissionCallback(MediaMetadataHelper helper, Activity activity, HashSet items, FileEntry7 file, FinishCallback callback, byte kind) {
		this.helper = helper;
		this.activity = activity;
		this.items = items;
		this.file = file;
		this.callback = callback;
		this.kind = kind;
	}

	@Override
	public boolean test(Object... args) {
		TaskRunner.startWaiting(activity, true, true, new PdfEditTask(helper, items, file, (String) args[0], activity, callback));
		return true;
	}
}
