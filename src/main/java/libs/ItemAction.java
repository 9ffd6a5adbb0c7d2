package libs;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row of a popup list (RenameTask kind 26; nothing constructs that kind yet): the
 * popup closes unless keepOpen is set. The reporter is the popup's owner.
 */
public final class ItemAction implements AdapterView.OnItemClickListener {
	public final OptionDialog dialog;
	public final ErrorReporter reporter;
	public final boolean keepOpen;
	public final byte kind;

	public ItemAction(OptionDialog dialog, ErrorReporter reporter, boolean keepOpen, byte kind) {
		this.dialog = dialog;
		this.reporter = reporter;
		this.keepOpen = keepOpen;
		this.kind = kind;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!keepOpen) {
			dialog.dismiss();
		}
	}
}
