/*
 * A click handler whose mode byte picks one of two save flows, with the four Object fields holding
 * different things in each flow. In mode 0, a radio group and an optional public-link switch
 * choose a save target, and the drawer controller's saveOrCopy runs on the selection. Any other
 * mode reads the name, charset and line-break fields from the dialog and starts a SaveAsRunnable
 * on a new thread for the text editor, unless the activity is already saving.
 */
package libs;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditor;

import java.nio.charset.Charset;
import java.util.HashSet;

public final class SaveClickListener implements android.view.View.OnClickListener {

	public final java.lang.Object target;
	public final java.lang.Object other;
	public final KeyEvent.Callback callback;
	public final java.lang.Object info;
	public final boolean forced;
	public final byte mode;

	public SaveClickListener(java.lang.Object target, java.lang.Object other, KeyEvent.Callback callback, java.lang.Object info, boolean forced, byte mode) {
		this.mode = mode;
		this.target = target;
		this.other = other;
		this.callback = callback;
		this.info = info;
		this.forced = forced;
	}

	@Override
	public final void onClick(android.view.View view) {
		switch (mode) {
		case 0: {
			BrowseDrawerController controller = (BrowseDrawerController) target;
			HashSet selection = (HashSet) other;
			RadioGroup group = (CheckGroup) callback;
			android.widget.CompoundButton publicLink = (android.widget.CompoundButton) info;
			// Targets are chosen in priority order: the temp choice, then a checked public link,
			// then 1 when forced, otherwise 0.
			int targetId = 0;
			int checkedId = group.getCheckedRadioButtonId();
			int saveInTemp = R.string.save_in_temp;
			if (checkedId == saveInTemp) {
				targetId = saveInTemp;
			} else if (publicLink != null && publicLink.isChecked()) {
				targetId = R.string.public_link;
			} else if (forced) {
				targetId = 1;
			}
			// values from 1000 up are resource ids
			controller.saveOrCopy(selection, targetId >= 1000 ? AppUtils4.parseIntOr(0, LocaleHelper.getString(targetId)) : targetId, true, null, false, false, true);
			return;
		}
		default:
			java.lang.Object activityRef = target;
			MiEditor textEditor = (MiEditor) other;
			java.lang.Object dialogRef = callback;
			java.lang.String path = (java.lang.String) info;
			boolean showKbAfterSave = forced;
			TextEditorActivity activity = (TextEditorActivity) activityRef;
			ChoiceDialog browseDialog = (ChoiceDialog) dialogRef;
			int ZERO = TextEditorActivity.ZERO;
			try {
				java.lang.Object nameView = BaseDialog.findSiblingView(view, R.string.enter_name);
				EditText edName = (EditText) nameView;
				// The save goes ahead only when validateNotEmpty returns false for the name field.
				if (!BaseDialog.validateNotEmpty(activity, edName, R.string.enter_name)) {
					android.view.View view2 = BaseDialog.findSiblingView(view, R.string.charset);
					MiCombo comboBox = (MiCombo) view2;
					ListEntry appEntry = (ListEntry) comboBox.getSelectedItem();
					CharsetEntry charsetEntry = (CharsetEntry) appEntry.getDataAt(0);
					java.lang.Object charset = charsetEntry;
					Charset targetCharset = ((CharsetEntry) charset).getCharset();
					// A charset entry that has no Charset falls back to the editor's current one.
					if (targetCharset == null) {
						targetCharset = textEditor.charset;
					}
					android.view.View view3 = BaseDialog.findSiblingView(view, R.string.line_break);
					MiCombo breakTypeCombo = (MiCombo) view3;
					// The line-break choice is passed on as the combo's selected index.
					int breakType = breakTypeCombo.getSelectedIndex();
					android.text.Editable name = edName.getText();
					java.lang.String fileName = StringUtils2.joinPath(browseDialog.currentPath, name.toString());
					boolean showAfterSave = showKbAfterSave;
					java.lang.Runnable saveTask;
					// The flag is set before the thread starts, so a second click during a running
					// save starts no new thread.
					if (!activity.saving) {
						activity.saving = true;
						saveTask = new SaveAsRunnable(activity, textEditor, path, targetCharset, breakType, fileName, showAfterSave, browseDialog);
						java.lang.Runnable runnable = saveTask;
						new InterruptibleThread(runnable).start();
					}
				}
				return;
			} catch (Throwable th) {
				return;
			}
		}
	}
}
