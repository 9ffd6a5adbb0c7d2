package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.activities.CodeEditorActivity;

/**
 * Item clicks of the code editor's popups; kind 1 is the open-tabs list, whose entries carry
 * their CodeEditorView: the popup closes and that editor is shown.
 */
public final class ConfigDialogAction implements AdapterView.OnItemClickListener {
	public final CodeEditorActivity activity;
	public final byte kind;

	public ConfigDialogAction(CodeEditorActivity activity, byte kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (kind) {
			case 1:
				ListEntry entry = (ListEntry) parent.getAdapter().getItem(position);
				activity.popup.dismiss();
				activity.selectEditor((CodeEditorView) entry.data[0], false);
				break;
		}
	}
}
