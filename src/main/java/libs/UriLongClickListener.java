package libs;

import android.view.View;
import android.widget.TextView;

import com.fenbemex.beta.R;

/**
 * Long press on the content URI row of the file info dialog: copies the URI shown.
 */
public final class UriLongClickListener implements View.OnLongClickListener {
	public final InfoDialog dialog;
	public final byte kind;

	public UriLongClickListener(InfoDialog dialog, byte kind) {
		this.dialog = dialog;
		this.kind = kind;
	}

	@Override
	public final boolean onLongClick(View view) {
		ViewUtils.copyToClipboard(((TextView) view).getText().toString(), null);
		ToastUtils.show(dialog.activity, R.string.text_copied, 0, true);
		return true;
	}
}
