/*
 * On click, starts one ExportTask for each selected file. Each task's target is a new entry in the
 * source's parent folder, named from the current time in millis, a dash and the original name.
 * Before each task starts, the shared args array is filled from the form: text at indices 3 and 8
 * to 18, the combo's selection at 6, and a Date at 7, but only when the date was changed. A
 * failure anywhere in the loop ends it and shows a failure toast.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

public final class TaskExportClickListener implements android.view.View.OnClickListener {
	/**
	 * A raw set whose elements onClick casts to FileEntry7, so any other element type ends the
	 * loop in the catch block.
	 */
	public final HashSet selectedFiles;
	/**
	 * A shared argument array that is filled in place on every pass. The same array reference is
	 * handed to every ExportTask.
	 */
	public final java.lang.Object[] args;
	public final MiEditText arg3Edit;
	public final MiCombo arg6Combo;
	/**
	 * Holds the picked date in millis, which is compared with initialDateMillis to tell whether
	 * the user changed it.
	 */
	public final AtomicLong dateMillis;
	public final long initialDateMillis;
	public final MiEditText arg8Edit;
	public final MiEditText arg9Edit;
	public final MiEditText arg10Edit;
	public final MiEditText arg11Edit;
	public final MiEditText arg12Edit;
	public final MiEditText arg13Edit;
	public final MiEditText arg14Edit;
	public final MiEditText arg15Edit;
	public final MiEditText arg16Edit;
	public final MiEditText arg17Edit;
	public final MiEditText arg18Edit;
	public final MessageDialog dialog;
	public final Activity activity;
	public final ActionCallback2 actionCallback;
	public final FinishCallback finishCallback;

	public TaskExportClickListener(MediaMetadataHelper mediaMetadataHelper, HashSet hashSet, java.lang.Object[] objArr,
			MiEditText arg3Text, MiCombo miCombo, AtomicLong atomicLong, long initialMillis, MiEditText arg8Text,
			MiEditText arg9Text, MiEditText arg10Text, MiEditText arg11Text, MiEditText arg12Text,
			MiEditText arg13Text, MiEditText arg14Text, MiEditText arg15Text, MiEditText arg16Text,
			MiEditText arg17Text, MiEditText arg18Text, MessageDialog dialog, Activity activity,
			ActionCallback2 actionCallback, FinishCallback finishCallback) {
		this.selectedFiles = hashSet;
		this.args = objArr;
		this.arg3Edit = arg3Text;
		this.arg6Combo = miCombo;
		this.dateMillis = atomicLong;
		this.initialDateMillis = initialMillis;
		this.arg8Edit = arg8Text;
		this.arg9Edit = arg9Text;
		this.arg10Edit = arg10Text;
		this.arg11Edit = arg11Text;
		this.arg12Edit = arg12Text;
		this.arg13Edit = arg13Text;
		this.arg14Edit = arg14Text;
		this.arg15Edit = arg15Text;
		this.arg16Edit = arg16Text;
		this.arg17Edit = arg17Text;
		this.arg18Edit = arg18Text;
		this.dialog = dialog;
		this.activity = activity;
		this.actionCallback = actionCallback;
		this.finishCallback = finishCallback;
	}

	@Override
	public final void onClick(android.view.View view) {
		try {
			Iterator it = this.selectedFiles.iterator();
			while (it.hasNext()) {
				FileEntry7 fileEntry7 = (FileEntry7) it.next();
				AbstractFileSystem fileSystem = fileEntry7.getFileSystem();
				java.lang.String path = fileEntry7.getPath();
				ActionCallback2 callback = this.actionCallback;
				// The new name is "<millis>-<name>" under the parent path. For example, x.mp3 at
				// 12345 ms becomes "12345-x.mp3".
				FileEntry7 target = FileEntry7.create(StringUtils2
						.joinPath(StringUtils2.getParentPath(path), java.lang.System.currentTimeMillis() + "-" + fileEntry7.getName()),
						"", fileSystem, false);
				java.lang.Object[] objArr = this.args;
				// Concatenating with "" turns the widget text into a String. A null text becomes
				// "null".
				objArr[3] = "" + this.arg3Edit.getText();
				objArr[6] = "" + this.arg6Combo.getSelectedItem();
				// only pass a date when the user changed it
				if (this.dateMillis.get() != this.initialDateMillis) {
					// If the date is unchanged, index 7 keeps whatever the array already held.
					objArr[7] = new Date(this.dateMillis.get());
				}
				objArr[8] = "" + this.arg8Edit.getText();
				objArr[9] = "" + this.arg9Edit.getText();
				objArr[10] = "" + this.arg10Edit.getText();
				objArr[11] = "" + this.arg11Edit.getText();
				objArr[12] = "" + this.arg12Edit.getText();
				objArr[13] = "" + this.arg13Edit.getText();
				objArr[14] = "" + this.arg14Edit.getText();
				objArr[15] = "" + this.arg15Edit.getText();
				objArr[16] = "" + this.arg16Edit.getText();
				objArr[17] = "" + this.arg17Edit.getText();
				objArr[18] = "" + this.arg18Edit.getText();
				// The form is read again for each file, so every task sees the same values along
				// with the same activity, dialog and finish callback.
				TaskRunner.startWaiting(this.activity, true, true,
						new ExportTask(target, fileEntry7, callback, objArr, this.activity, this.finishCallback, this.dialog, (byte) 2));
			}
		} catch (Throwable th) {
			// Any exception, including a failed cast, lands here. Files later in the set then get
			// no task.
			ToastUtils.cancel();
			ToastUtils.show(R.string.failed);
		}
	}
}
