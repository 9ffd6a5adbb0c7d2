package libs;

import android.app.Activity;

import java.util.Collections;
import java.util.HashSet;

/**
 * The UI half of the text editor's share (EditorTask3 kind 1): kind 4 offers the file the text
 * was just saved to to other apps.
 */
public final class UiResultTask implements Runnable {
	public final Activity activity;
	public final FileEntry7 file;
	public final byte kind;

	public UiResultTask(Activity activity, FileEntry7 file, byte kind) {
		this.activity = activity;
		this.file = file;
		this.kind = kind;
	}

	@Override
	public final void run() {
		if (file != null) {
			IntentHelper.shareFilesBatch(activity, new HashSet(Collections.singleton(file)));
		}
	}
}
