package libs;

import android.view.View;

import com.fenbemex.activities.EBookReaderActivity;

/**
 * Cancel (kind 0) and close (kind 1) buttons of the e-book reader's key prompt (ErrorPoster kind
 * 8): without the key the encrypted book cannot be shown, so either one leaves the reader.
 */
public final class ReaderDialogCallback implements View.OnClickListener {
	public final EBookReaderActivity activity;
	public final byte kind;

	public ReaderDialogCallback(EBookReaderActivity activity, byte kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void onClick(View view) {
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
