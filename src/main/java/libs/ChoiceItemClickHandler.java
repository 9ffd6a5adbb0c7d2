package libs;

import android.view.View;

import java.util.Iterator;

/**
 * Taps on ChoiceDialog's list (the first commit named it ItemClickHandler(dialog, 0), which in
 * other files is InfoDialog's action popup): a folder is browsed into; a file, when the dialog
 * picks files, is checked or unchecked. Single-pick dialogs keep at most one file checked; OK
 * then hands on the checked set.
 */
public final class ChoiceItemClickHandler extends AbstractBase {
	public final ChoiceDialog dialog;
	public final byte kind;

	public ChoiceItemClickHandler(ChoiceDialog dialog, byte kind) {
		this.dialog = dialog;
		this.kind = kind;
	}

	@Override
	public final void onItemClick(View view, int position) {
		ListEntry row;
		synchronized (dialog.items) {
			if (position < 0 || position >= dialog.items.size()) {
				return;
			}
			row = (ListEntry) dialog.items.get(position);
		}
		FileEntry7 entry = (FileEntry7) row.getDataAt(0);
		if (entry.isDir) {
			dialog.browse(entry.path);
			return;
		}
		if (!dialog.selectFiles) {
			return;
		}
		// A single pick with a callback is handed on at once.
		if (!dialog.allowMultiple && dialog.callback != null) {
			dialog.callback.onItemSelected(row);
			return;
		}
		boolean check = !dialog.selected.contains(entry);
		if (check && !dialog.allowMultiple) {
			synchronized (dialog.items) {
				for (Iterator it = dialog.items.iterator(); it.hasNext(); ) {
					dialog.setItemChecked((ListEntry) it.next(), false);
				}
			}
		}
		dialog.setItemChecked(row, check);
		dialog.hasSelection = !dialog.selected.isEmpty();
		dialog.refreshList();
	}
}
