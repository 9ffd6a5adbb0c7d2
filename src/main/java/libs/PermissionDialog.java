/*
 * Lets the user edit the Unix-style permissions of one or more FileEntry7 items. The constructor
 * builds a title from up to four file names and routes twelve check boxes through findCheckBox to
 * one shared change handler. It also sets up a four-digit octal field and starts a PermissionTask
 * for the first file on a worker thread. applyPermissionString turns a nine-character mode string
 * into check-box states and buildModeString does the reverse, so the two round-trip. On Save,
 * onClick converts the built string with RootAccess.parseMode and hands it, the string and the
 * recursive flag to a TaskRunnable2 on a CHMOD worker thread.
 */
package libs;

import android.text.InputFilter;
import com.fenbemex.beta.R;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenbemex.widgets.MiEditText;

import java.util.ArrayList;
import java.util.HashMap;

public final class PermissionDialog extends BaseDialog {
	public java.lang.String title;
	public final ArrayList files;
	public final CheckBox userRead;
	public final CheckBox userWrite;
	public final CheckBox userExec;
	public final CheckBox groupRead;
	public final CheckBox groupWrite;
	public final CheckBox groupExec;
	public final CheckBox otherRead;
	public final CheckBox otherWrite;
	public final CheckBox otherExec;
	public final CheckBox setUid;
	public final CheckBox setGid;
	public final CheckBox sticky;
	public final CheckBox recursive;
	public final TextView permissionText;
	public final MiEditText octalInput;
	/**
	 * Set on the first Save click so that a repeated tap cannot start a second CHMOD thread.
	 */
	public boolean clicked = false;
	public final ViewTask callback;
	/**
	 * Shared by all twelve permission boxes through findCheckBox. The recursive box is fetched
	 * directly, so toggling it does not reach this handler.
	 */
	public final CheckedChangeHandler checkedHandler = new CheckedChangeHandler(this, (byte) 1);
	public final TextChangeWatcher textWatcher = new TextChangeWatcher(this, (byte) 4);

	/**
	 * files must be non-empty and hold FileEntry7 items, because element 0 is cast and used as the
	 * reference file for the title, thumbnail, recursive option and initial permissions.
	 */
	public PermissionDialog(android.content.Context context, ArrayList files, ViewTask callback) {
		super(context, true, true);
		this.setContentView(R.layout.dialog_permission);
		// Caps the dialog width at 320dp, converted to pixels, or the x of getMinMaxScreenSize if
		// that is smaller.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				Math.min(DisplayUtils.getMinMaxScreenSize().x, DisplayUtils.dpToPx(320.0F)),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		this.findViewById(R.id.dialog_view).setLayoutParams(layoutParams);

		this.files = files;
		FileEntry7 currentFile = (FileEntry7) files.get(0);
		java.lang.String title = currentFile.getName();
		if (files.size() > 1) {
			java.lang.String formattedTitle = "";
			int count = 0;

			int i = 0;
			int filesSize = files.size();
			while (i < filesSize) {
				java.lang.Object obj = files.get(i);
				i++;
				FileEntry7 fileEntry = (FileEntry7) obj;

				// Breaks once four names have been added, so at most four appear. Six files give
				// "a, b, c, d,  …", and two files give "a, b,  …", because the ellipsis is
				// appended whatever the count.
				if (count > 3) {
					break;
				}
				formattedTitle = new StringBuilder(formattedTitle).append(fileEntry.getName()).append(", ")
						.toString();
				count++;
			}
			title = formattedTitle.concat(" \u2026");
		}
		this.setDefaultTitle(title);

		// A thumbnail is loaded only for a single file; with several files the list title stands
		// alone.
		if (files.size() == 1) {
			this.loadThumbnail(currentFile);
		}

		this.callback = callback;
		this.userRead = this.findCheckBox(R.id.perm_user_r);
		this.userWrite = this.findCheckBox(R.id.perm_user_w);
		this.userExec = this.findCheckBox(R.id.perm_user_x);
		this.groupRead = this.findCheckBox(R.id.perm_group_r);
		this.groupWrite = this.findCheckBox(R.id.perm_group_w);
		this.groupExec = this.findCheckBox(R.id.perm_group_x);
		this.otherRead = this.findCheckBox(R.id.perm_all_r);
		this.otherWrite = this.findCheckBox(R.id.perm_all_w);
		this.otherExec = this.findCheckBox(R.id.perm_all_x);
		this.setUid = this.findCheckBox(R.id.perm_sp_su);
		this.setGid = this.findCheckBox(R.id.perm_sp_sg);
		this.sticky = this.findCheckBox(R.id.perm_sp_t);
		this.permissionText = (TextView) this.findViewById(R.id.txt_permission);
		this.octalInput = (MiEditText) this.findViewById(R.id.txt_octal);
		// The octal field takes at most four characters, all digits 0 to 7, such as "4755", and
		// starts at "0".
		this.octalInput.setMinimumWidth(DisplayUtils.size10 * 6);
		this.octalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.octalInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		this.octalInput.setKeyListener(DigitsKeyListener.getInstance("01234567"));
		this.octalInput.setText("0");
		this.setTextOf(LocaleHelper.getString(R.string.perm_exec), R.id.label_perm_exec, false);
		this.setTextOf(LocaleHelper.getString(R.string.perm_gid), R.id.label_perm_gid, false);
		this.setTextOf(LocaleHelper.getString(R.string.perm_group), R.id.label_perm_group, false);
		this.setTextOf(LocaleHelper.getString(R.string.perm_others), R.id.label_perm_others, false);
		this.setTextOf(LocaleHelper.getString(R.string.perm_owner), R.id.label_perm_owner, false);
		this.setTextOf(LocaleHelper.getString(R.string.perm_read), R.id.label_perm_read, false);
		this.setTextOf(LocaleHelper.getString(R.string.perm_sticky), R.id.label_perm_sticky, false);
		this.setTextOf(LocaleHelper.getString(R.string.perm_uid), R.id.label_perm_uid, false);
		this.setTextOf(LocaleHelper.getString(R.string.perm_write), R.id.label_perm_write, false);
		this.recursive = (CheckBox) this.findViewById(R.id.perm_recursive);
		// The recursive option is offered only when the first file is a directory on an
		// SdFileSystem. Otherwise it is hidden with visibility 8, which is View.GONE.
		if (currentFile.isDirectory && currentFile.getFileSystem() instanceof SdFileSystem) {
			this.recursive.setButtonDrawable(ThemeUtils.getCheckBackground());
			this.recursive.setText(LocaleHelper.getString(R.string.recursive));
			this.recursive.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
		} else {
			this.recursive.setVisibility(8);
		}
		// Hands the first file to a PermissionTask run on a WorkerThread named INIT_PERM, after
		// all views above have been assigned.
		new WorkerThread(new PermissionTask(this, currentFile, (byte) 0), "INIT_PERM").start();
		this.setPositiveButton(R.string.save);
		this.setNegativeButton(R.string.cancel);
	}

	// Reads a 9-character mode string: 114 'r', 119 'w', 120 'x', 115 's', 83 'S', 116 't', 84 'T'
	public final void applyPermissionString(java.lang.String permissionString) {
		byte[] bytes = permissionString.getBytes();
		byte b0 = bytes[0];
		userRead.setChecked(b0 == 114);
		bytes = permissionString.getBytes();
		b0 = bytes[1];
		userWrite.setChecked(b0 == 119);
		bytes = permissionString.getBytes();
		b0 = bytes[2];
		boolean userExecChecked = b0 == 115;
		this.userExec.setChecked(userExecChecked | b0 == 120);
		bytes = permissionString.getBytes();
		b0 = bytes[3];
		groupRead.setChecked(b0 == 114);
		bytes = permissionString.getBytes();
		b0 = bytes[4];
		groupWrite.setChecked(b0 == 119);
		bytes = permissionString.getBytes();
		b0 = bytes[5];
		boolean groupExecChecked = b0 == 115;
		this.groupExec.setChecked(groupExecChecked | b0 == 120);
		bytes = permissionString.getBytes();
		b0 = bytes[6];
		otherRead.setChecked(b0 == 114);
		bytes = permissionString.getBytes();
		b0 = bytes[7];
		otherWrite.setChecked(b0 == 119);
		bytes = permissionString.getBytes();
		b0 = bytes[8];
		boolean otherExecChecked = b0 == 116;
		this.otherExec.setChecked(otherExecChecked | b0 == 120);
		bytes = permissionString.getBytes();
		b0 = bytes[2];
		boolean setUidChecked = b0 == 83;
		this.setUid.setChecked(setUidChecked | b0 == 115);
		bytes = permissionString.getBytes();
		b0 = bytes[5];
		boolean setGidChecked = b0 == 83;
		this.setGid.setChecked(setGidChecked | b0 == 115);
		bytes = permissionString.getBytes();
		b0 = bytes[8];
		boolean stickyChecked = b0 == 84;
		this.sticky.setChecked(stickyChecked | b0 == 116);
		// The raw string is shown as given, not rebuilt from the boxes.
		permissionText.setText(permissionString);
	}

	@Override
	public final boolean isInputShown() {
		// This and setRunning share the activity's stopped flag, one reading it and one writing
		// it.
		return activity.stopped;
	}

	@Override
	public final void setRunning(boolean running) {
		activity.stopped = running;
	}

	/**
	 * Every permission box gets the themed check drawable and the shared checkedHandler here, so a
	 * state change from the user or from applyPermissionString reaches the same handler.
	 */
	public final CheckBox findCheckBox(int id) {
		CheckBox checkBox = (CheckBox) this.findViewById(id);
		checkBox.setButtonDrawable(ThemeUtils.getCheckBackground());
		checkBox.setOnCheckedChangeListener(this.checkedHandler);
		return checkBox;
	}

	// Builds a 9-character mode string such as "rwsr-xr-t" from the check boxes
	public final java.lang.String buildModeString() {
		// Each execute slot merges two boxes, and the other six slots each map one box to a letter
		// or '-'. For the user slot: execute only gives 'x', execute with set-uid gives 's',
		// set-uid alone gives 'S', and neither gives '-'. With every box checked the result is
		// "rwsrwsrwt". The string is built from ASCII bytes with the default charset.
		byte[] bytes = new byte[9];
		bytes[0] = userRead.isChecked() ? (byte) 114 : (byte) 45;
		bytes[1] = userWrite.isChecked() ? (byte) 119 : (byte) 45;
		if (userExec.isChecked() && !setUid.isChecked()) {
			bytes[2] = (byte) 120;
		} else if (setUid.isChecked() && userExec.isChecked()) {
			bytes[2] = (byte) 115;
		} else if (setUid.isChecked()) {
			bytes[2] = (byte) 83;
		} else {
			bytes[2] = (byte) 45;
		}
		bytes[3] = groupRead.isChecked() ? (byte) 114 : (byte) 45;
		bytes[4] = groupWrite.isChecked() ? (byte) 119 : (byte) 45;
		if (groupExec.isChecked() && !setGid.isChecked()) {
			bytes[5] = (byte) 120;
		} else if (setGid.isChecked() && groupExec.isChecked()) {
			bytes[5] = (byte) 115;
		} else if (setGid.isChecked()) {
			bytes[5] = (byte) 83;
		} else {
			bytes[5] = (byte) 45;
		}
		bytes[6] = otherRead.isChecked() ? (byte) 114 : (byte) 45;
		bytes[7] = otherWrite.isChecked() ? (byte) 119 : (byte) 45;
		if (otherExec.isChecked() && !sticky.isChecked()) {
			bytes[8] = (byte) 120;
		} else if (sticky.isChecked() && otherExec.isChecked()) {
			bytes[8] = (byte) 116;
		} else if (sticky.isChecked()) {
			bytes[8] = (byte) 84;
		} else {
			bytes[8] = (byte) 45;
		}
		return new java.lang.String(bytes);
	}

	@Override
	public final void onClick(android.view.View view) {
		// Any view other than OK, or OK after the first click, only dismisses the dialog.
		if (view.getId() != R.id.ok || clicked) {
			this.dismiss();
			return;
		}
		this.clicked = true;
		java.lang.String modeString = buildModeString();
		// The mode string is converted to an int before the thread starts. The task receives both
		// the int and the string, plus the recursive flag read on the UI thread.
		int octalMode = RootAccess.parseMode(modeString);
		boolean isRecursive = this.recursive.isChecked();
		new WorkerThread(new TaskRunnable2(this, octalMode, isRecursive, modeString, (byte) 2), "CHMOD")
				.start();
	}
}
