/*
 * Handles the confirm button of a key prompt by hashing the entered key with MD5 and comparing it
 * with the entry's shared value. When host reports biometric mode, an entry with a non-empty,
 * unlocked shared value is accepted with the current key and no input. Otherwise empty input
 * refocuses the field and shows a toast. A match opens next through task and dismisses the dialog,
 * and a mismatch shows wrong_key.
 */
package libs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

// Checks the entered key against the stored MD5 hash. With the checkbox checked
// the stored key is removed, otherwise the key is remembered and the task goes on.
public final class KeyPromptClickListener implements android.view.View.OnClickListener {

	public final BrowseDrawerController task;
	public final FileEntry9 entry;
	public final MiEditText input;
	public final AlertDialogBuilder host;
	public final CheckBox checkBox;
	public final String key;
	public final BrowseGridView next;
	public final MessageDialog dialog;

	public KeyPromptClickListener(BrowseDrawerController task, FileEntry9 entry, MiEditText input, AlertDialogBuilder host, CheckBox checkBox, String key, BrowseGridView next, MessageDialog dialog) {
		this.task = task;
		this.entry = entry;
		this.input = input;
		this.host = host;
		this.checkBox = checkBox;
		this.key = key;
		this.next = next;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		final MiEditText et = input;
		String pass = String.valueOf(et.getText());
		boolean changing = host.isBiometric();
		String k2;
		final FileEntry9 en = entry;
		if (changing) {
			// A shared value without the "locked#" prefix counts as already set. The current key
			// from AppUtils2 and the stored value are used, so input is ignored.
			if (en != null && !StringUtils2.isEmpty(en.shared) && !en.shared.startsWith("locked#")) {
				pass = AppUtils2.currentKey();
				k2 = en.shared;
			} else {
				if (StringUtils2.isEmpty(pass)) {
					et.requestFocus();
					et.requestFocusFromTouch();
					ToastUtils.show(R.string.enter_new_key);
					return;
				}
				// The hash is compared as a string with the entry's shared value below, so both
				// must come from the same hashing of the same charset bytes.
				k2 = HashUtils.hashBytes("MD5", StringUtils2.getBytesOrNull(pass, Charsets.DEFAULT));
			}
		} else if (StringUtils2.isEmpty(pass)) {
			et.requestFocus();
			et.requestFocusFromTouch();
			ToastUtils.show(R.string.enter_key);
			return;
		} else {
			k2 = HashUtils.hashBytes("MD5", StringUtils2.getBytesOrNull(pass, Charsets.DEFAULT));
		}

		final BrowseDrawerController tk = task;
		final CompoundButton cb = checkBox;
		final String k = key;
		final BrowseGridView nx = next;
		final BaseDialog dlg = dialog;
		// With the box checked, a match removes k from both zipHelper and allowedPatterns before
		// opening next.
		if (cb != null && cb.isChecked()) {
			if (k2.equals(en.shared)) {
				AppImpl.zipHelper.removeEntry(0, k);
				AppImpl.allowedPatterns.remove(k);
				tk.openPath(nx, null);
				dlg.dismiss();
			} else {
				ToastUtils.show(R.string.wrong_key);
			}
		} else {
			FileEntry9 toSave = en;
			if (toSave == null) {
				// A missing entry is inserted with k2 among its values. A null result aborts with
				// the failed toast before any comparison.
				toSave = AppImpl.zipHelper.insertEntry(0, k, "", "", k2, "");
				if (toSave == null) {
					ToastUtils.show(R.string.failed);
					return;
				}
			}
			if (k2.equals(toSave.shared)) {
				// Remembers the key encoded by AppUtils3, stored under the entry's source as a
				// string and not under k.
				AppImpl.allowedPatterns.put(toSave.source + "", AppUtils3.encode(pass));
				tk.openPath(nx, null);
				dlg.dismiss();
			} else {
				ToastUtils.show(R.string.wrong_key);
			}
		}
	}
}
