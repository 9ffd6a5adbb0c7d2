package libs;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;

/**
 * A text editor step run on the UI thread. Kind 17: the editor started but no tab could be opened,
 * so, like the code editor's CodeEditorTask kind 6, a failure is shown and the text editor (the
 * foreground activity) closes.
 */
public final class FileSaveTask implements Runnable {
	public final byte kind;

	public FileSaveTask(byte kind) {
		this.kind = kind;
	}

	@Override
	public void run() {
		if (kind == 17) {
			ToastUtils.cancel();
			ToastUtils.show(R.string.failed);
			BaseActivity current = BaseActivity.getInstance();
			if (current instanceof TextEditorActivity) {
				current.finishSafely();
			}
		}
	}
}
