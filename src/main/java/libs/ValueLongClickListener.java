package libs;

import android.view.View;

import com.fenbemex.beta.R;

/**
 * Long press on a value of the file info dialog: kind 0 copies the entry's path, kind 1 the
 * target of a link.
 */
public final class ValueLongClickListener implements View.OnLongClickListener {
	public final InfoDialog dialog;
	public final FileEntry7 entry;
	public final byte kind;

	public ValueLongClickListener(InfoDialog dialog, FileEntry7 entry, byte kind) {
		this.dialog = dialog;
		this.entry = entry;
		this.kind = kind;
	}

	@Override
	public final boolean onLongClick(View view) {
		ViewUtils.copyToClipboard(kind == 1 ? entry.linkTarget : entry.path, null);
		ToastUtils.show(dialog.activity, R.string.text_copied, 0, true);
		return true;
	}
}
