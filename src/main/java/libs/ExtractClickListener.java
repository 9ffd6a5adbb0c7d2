/*
 * Handles the confirm button of an extraction dialog. It reads the optional key field, the mode
 * radio group and the delete-source and remember checkboxes. It writes mode and delete flag into a
 * Properties object and saves a remember string under EXTRACT_REM_KEY. With no key it posts a
 * ScanTask to the owner's handler after 300 ms and dismisses the dialog. With a key it starts an
 * ExecuteTask on a new thread and hands it the dialog instead of closing it.
 */
package libs;

import android.app.Activity;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import java.util.Properties;

public final class ExtractClickListener implements android.view.View.OnClickListener {
	public final TaskExecutor context;
	public final CheckGroup radioGroup;
	public final Properties properties;
	public final ArchiveJob token;
	public final java.lang.String input;
	public final AbstractFileSystem fileSystem;
	public final MessageDialog dialog;
	public final AbstractFileSystem targetFileSystem;
	public final FileEntry7 entry;
	public final Activity activity;

	public ExtractClickListener(TaskExecutor context, CheckGroup radioGroup, Properties properties, ArchiveJob token, java.lang.String input, AbstractFileSystem fileSystem, MessageDialog dialog, AbstractFileSystem targetFileSystem, FileEntry7 entry, Activity activity) {
		this.context = context;
		this.radioGroup = radioGroup;
		this.properties = properties;
		this.token = token;
		this.input = input;
		this.fileSystem = fileSystem;
		this.dialog = dialog;
		this.targetFileSystem = targetFileSystem;
		this.entry = entry;
		this.activity = activity;
	}

	@Override
	public final void onClick(android.view.View v) {
		// Views are found relative to the clicked view by string-resource ids; when there is no
		// key field, the entered key stays null.
		EditText keyField = (EditText) BaseDialog.findSiblingView(v, R.string.enter_key);
		TaskExecutor owner = this.context;

		java.lang.String rememberValue;
		// When validateNotEmpty returns true, the click ends here and nothing is stored or
		// started.
		if (keyField != null && BaseDialog.validateNotEmpty((BrowseActivity) owner.activity, keyField, R.string.enter_key)) {
			return;
		}

		RadioGroup group = this.radioGroup;
		byte extractMode;
		if (group.getCheckedRadioButtonId() == R.string.separate_folder) {
			// Mode 0 means the separate_folder button; any other checked id, including none, gives
			// mode 1.
			extractMode = 0;
		} else {
			extractMode = 1;
		}

		boolean deleteSource = ((CheckBox) BaseDialog.findSiblingView(v, R.string.delete_source)).isChecked();
		Properties props = this.properties;
		Properties extractProps = props;
		// A new set is created only when none was supplied; a supplied Properties object is
		// changed in place.
		if (props == null) {
			extractProps = new Properties();
		}

		extractProps.put(RenameKeys.MODE, "" + extractMode);
		extractProps.put(RenameKeys.DELETE_SOURCE, java.lang.String.valueOf(deleteSource));
		java.lang.String enteredKey;
		if (keyField != null) {
			enteredKey = keyField.getText().toString();
		} else {
			enteredKey = null;
		}

		CheckBox rememberBox = (CheckBox) BaseDialog.findSiblingView(v, R.string.remember);
		if (rememberBox.isChecked()) {
			// The stored value is the checked id, the key passed through AppUtils3.String and the
			// delete flag, joined by commas. An unchecked box overwrites the saved value with an
			// empty string.
			rememberValue = group.getCheckedRadioButtonId() + "," + AppUtils3.String(enteredKey) + "," + deleteSource;
		} else {
			rememberValue = "";
		}

		AppImpl.storage.setCustomKey("EXTRACT_REM_KEY", rememberValue);
		// An empty typed key takes the same path as a missing key field.
		if (StringUtils2.isEmpty(enteredKey)) {
			((Handler) owner.handler).postDelayed(new ScanTask(owner, this.token, this.input, this.fileSystem, enteredKey, extractProps, (byte) 0), 300L);
			this.dialog.dismiss();
		} else {
			(new InterruptibleThread(new ExecuteTask(owner, this.targetFileSystem, enteredKey, this.entry, this.token, this.input, this.fileSystem, extractProps, this.dialog, this.activity))).start();
		}
	}
}
