package libs;

import android.view.View;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A file picked in a ChoiceDialog opened from a path field: the picker closes and the field shows
 * the file's path. Kind 3 is the server settings' key store field.
 */
public final class PickResultListener implements SelectionCallback {
	public final View view;
	public final ChoiceDialog dialog;
	public final byte kind;

	public PickResultListener(View view, ChoiceDialog dialog, byte kind) {
		this.view = view;
		this.dialog = dialog;
		this.kind = kind;
	}

	@Override
	public void onItemsSelected(LinkedHashSet set) {
		Iterator it = set.iterator();
		if (it.hasNext()) {
			pick((FileEntry7) it.next());
		}
	}

	@Override
	public void onItemSelected(ListEntry item) {
		pick((FileEntry7) item.getDataAt(0));
	}

	public final void pick(FileEntry7 file) {
		dialog.dismiss();
		((TextView) view).setText(file.path);
	}
}
