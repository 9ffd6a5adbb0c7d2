package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.activities.CodeEditorActivity;

/**
 * Item clicks of the code editor's popups; kind 0 is the options list (item ids as ClickAction
 * kind 1 lists them: each flips one option of the current editor or the activity, then the
 * settings are saved); kind 1 is the open-tabs list, whose entries carry their CodeEditorView:
 * the popup closes and that editor is shown.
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
			case 0:
				try {
					CodeEditorView editor = activity.currentEditor;
					EditorProps props = editor.props;
					switch (((ListEntry) parent.getAdapter().getItem(position)).itemId) {
						case 0: editor.setEditable(!props.editable); break;
						case 1: editor.setWrap(!props.wrap); break;
						case 2: editor.setAutoIndent(!props.autoIndent); break;
						case 3: props.lineNumbers = !props.lineNumbers; editor.updatePadding(); editor.invalidateAll(); break;
						case 4: activity.showCharsView = !activity.showCharsView; activity.keyBarScroll.setVisibility(activity.showCharsView ? View.VISIBLE : View.GONE); break;
						case 5: activity.setFullScreen(activity.fullscreen = !activity.fullscreen); break;
						case 6: activity.setKeepScreen(activity.noKeyboard = !activity.noKeyboard); break;
						case 7: editor.setAutoComplete(!props.autoComplete); break;
						case 8: activity.startWithKeyboard = !activity.startWithKeyboard; break;
						// Start-at-end and saving offsets exclude each other.
						case 9: if (activity.startAtEnd = !activity.startAtEnd) activity.saveOffsets = false; break;
						case 11: if (activity.saveOffsets = !activity.saveOffsets) activity.startAtEnd = false; break;
						case 10: props.tabAsSpace = !props.tabAsSpace; break;
						case 12: props.showWhitespace = !props.showWhitespace; editor.invalidateAll(); break;
					}
					activity.saveSettings(editor, null);
				} catch (Throwable e) {
				}
				activity.popup.dismiss();
				break;
			case 1:
				ListEntry entry = (ListEntry) parent.getAdapter().getItem(position);
				activity.popup.dismiss();
				activity.selectEditor((CodeEditorView) entry.data[0], false);
				break;
		}
	}
}
