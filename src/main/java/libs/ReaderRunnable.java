package libs;

import com.fenbemex.activities.EBookReaderActivity;

/**
 * E-book reader step run on the UI thread. Kind 2: the key of an encrypted book was entered
 * (pendingPath holds it), so the book of the current intent is opened again with it.
 */
public final class ReaderRunnable implements Runnable {
	public final EBookReaderActivity activity;
	public final byte kind;

	public ReaderRunnable(EBookReaderActivity activity, byte kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void run() {
		if (kind == 2 && !activity.isFinishing()) {
			activity.openBook(activity.getIntent());
		}
	}
}
