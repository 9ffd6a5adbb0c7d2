/*
 * Shows a dialog that asks how to resolve a conflict between two file entries and sends the chosen
 * answer back to the pending file operation. The constructor styles each option row and registers
 * the dialog as their click listener. It also starts a daemon timer that runs CountdownTask every
 * second. showConflict fills in both entries' names, paths, dates and sizes, then hides the
 * options that do not apply to that pair. onClick turns the clicked row into a resolution code and
 * delivers it, with the remember flag, through the handler and request held in callback.
 */
package libs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbemex.beta.R;
import java.util.Timer;

public final class FileExistsDialog extends BaseDialog {
	public final CheckBox rememberCheck;
	public final CheckBox overwriteCheck;
	public final LinearLayout overwriteRow;
	public final LinearLayout resumeRow;
	public final LinearLayout keepBothRow;
	public final LinearLayout newNameRow;
	/**
	 * Holds the ConflictHandler as first and the ConflictRequest as second; onClick clears it
	 * after delivering, so each callback receives only one answer.
	 */
	public TaskDispatcher2 callback;
	/**
	 * Read by showConflict: when it is 2 and both entries have the same path, keep-both and
	 * new-name are hidden.
	 */
	public int mode;
	public int defaultTimeout = 30;

	public FileExistsDialog(Context context) {
		super(context, false, false);
		this.setContentView(ResourceIds.dialog_file_exists);
		setTitleRes(R.string.file_exists);
		setAutoDismiss(false);
		Drawable divider = ThemeUtils.getDrawable(IconRes.popup_list_divider, true, false);

		int define = DisplayUtils.sizeTiny;
		LinearLayout l = findViewById(R.id.founded);
		ViewUtils.setBackground(l.findViewWithTag("line"), divider);

		overwriteRow = findViewById(R.id.overwrite);
		ViewUtils.setBackground(overwriteRow, ThemeUtils.getPopupListItemBackground());
		overwriteRow.setOnClickListener(this);
		ViewUtils.setBackground(overwriteRow.findViewWithTag("line"), divider);
		overwriteCheck = findViewById(R.id.ch_overwrite);
		overwriteCheck.setTypeface(ThemeUtils.typeface);
		overwriteCheck.setButtonDrawable(ThemeUtils.getCheckBackground());
		// When this box is checked, pressing the overwrite row sends code 3 instead of 2.
		overwriteCheck.setText(LocaleHelper.getString(R.string.if_not_equal));

		resumeRow = findViewById(R.id.resume);
		ViewUtils.setBackground(resumeRow, ThemeUtils.getPopupListItemBackground());
		resumeRow.setOnClickListener(this);
		ViewUtils.setBackground(resumeRow.findViewWithTag("line"), divider);

		// The skip row is kept only as a local because showConflict never hides it, so skip is
		// always offered.
		LinearLayout skipRow = findViewById(R.id.skip);
		ViewUtils.setBackground(skipRow, ThemeUtils.getPopupListItemBackground());
		skipRow.setOnClickListener(this);
		ViewUtils.setBackground(skipRow.findViewWithTag("line"), divider);
		keepBothRow = findViewById(R.id.keep_both);
		ViewUtils.setBackground(keepBothRow, ThemeUtils.getPopupListItemBackground());
		keepBothRow.setOnClickListener(this);
		ViewUtils.setBackground(keepBothRow.findViewWithTag("line"), divider);

		newNameRow = findViewById(R.id.new_name);
		ViewUtils.setBackground(newNameRow, ThemeUtils.getPopupListItemBackground());
		newNameRow.setOnClickListener(this);
		ViewUtils.setBackground(newNameRow.findViewWithTag("line"), divider);

		rememberCheck = findViewById(R.id.remember);
		rememberCheck.setTypeface(ThemeUtils.typeface);
		rememberCheck.setButtonDrawable(ThemeUtils.getCheckBackground());
		rememberCheck.setText(LocaleHelper.getString(R.string.remember));

		setPlainTextOf(R.id.skip_text, R.string.skip);
		setPlainTextOf(R.id.skip_desc_text, R.string.skip_desc);
		setPlainTextOf(R.id.keep_both_text, R.string.keep_both);
		setPlainTextOf(R.id.keep_both_desc_text, R.string.keep_both_desc);
		setPlainTextOf(R.id.new_name_text, R.string.new_name);
		setPlainTextOf(R.id.new_name_desc_text, R.string.new_name_desc);
		setCancelTextRes(R.string.abort);


		Handler mainHandler = AppUtils4.mainHandler();
		// The daemon timer does not keep the process alive; its first run is immediate and it then
		// repeats every 1000 ms.
		new Timer(true).schedule(new CountdownTask(this, mainHandler), 0, 1000);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void setRunning(boolean running) {
		// setRunning and isInputShown share activity.stopped, so one reads back what the other
		// wrote.
		activity.stopped = running;
	}

	@Override
	public boolean isInputShown() {
		return activity.stopped;
	}

	/**
	 * The found entry is shown with foundPath as given; the overwrite entry's shown path is
	 * overwritePath joined with its own name.
	 */
	public void showConflict(FileEntry7 overwrite, FileEntry7 found, java.lang.String overwritePath, java.lang.String foundPath) {
		setTextOf(found.getName(), R.id.name_found, true);
		setTextOf(foundPath, R.id.path_found, false);
		// Directories get no date and size line; files show the smart date and formatted size on
		// two lines.
		if(found.isDirectory) {
			findViewById(R.id.info_found).setVisibility(View.GONE);
		} else
			setTextOf(LocaleHelper.formatSmartDate(found.modified, true, true) +
					"\n" + DisplayUtils.formatSize(2, found.size),
					R.id.info_found, false).setTextColor(ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000"));

		ImageView i = findViewById(R.id.icon_found);
		// The icon view is tagged with the entry id before the loader thread is started with it.
		i.setTag(found.getId());
		new InterruptibleThread(new TaskDispatcher(i, found, (byte) 10)).start();
		java.lang.String path = StringUtils2.joinPath(overwritePath, overwrite.getName());
		setTextOf(path, R.id.path_overwrite, false);
		if(overwrite.isDirectory) {
			findViewById(R.id.info_overwrite).setVisibility(View.GONE);
		} else 	 setTextOf(LocaleHelper.formatSmartDate(overwrite.modified, true, true) +
						"\n" + DisplayUtils.formatSize(2, overwrite.size),
				R.id.info_overwrite, false).setTextColor(ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000"));

		// True when both entries have the same path, not merely the same type.
		boolean isSameType = found.path.equals(overwrite.path);
		boolean isSameName = found.getName().equals(overwrite.getName());
		boolean isCompressedSame = found.getStorage().isArchive();
		boolean isCompressedOverwrite = overwrite.getStorage().isArchive();
		boolean isSameWeightFound = found.getStorage().isLocal(found.path);
		// True only when found has none of the md5, sha1, sha256 or crc32 values.
		boolean isSkipCapableFile = StringUtils2.isEmpty(found.md5) && StringUtils2.isEmpty(found.sha1) &&
				StringUtils2.isEmpty(found.sha256) &&
				StringUtils2.isEmpty(found.crc32);
		boolean requestedMerge = found.isDirectory;


		// Because && binds tighter than ||, the box is hidden and unchecked when found is a
		// non-local entry without checksums, or whenever found is a directory; otherwise it is
		// shown.
		if(!isSameWeightFound && isSkipCapableFile || requestedMerge) {
			if(overwriteCheck.getVisibility() != View.GONE) {
				overwriteCheck.setChecked(false);
				overwriteCheck.setVisibility(View.GONE);
			}

		} else if(overwriteCheck.getVisibility() != View.VISIBLE) overwriteCheck.setVisibility(View.VISIBLE);
		// Overwrite and resume are hidden when the overwrite entry is not in an archive and only
		// one of the two is a directory, or when both paths are equal.
		if(!isCompressedOverwrite && found.isDirectory != overwrite.isDirectory || isSameType) {
			overwriteRow.setVisibility(View.GONE);
			if(resumeRow.getVisibility() != View.GONE) resumeRow.setVisibility(View.GONE);
		}
		if((!isSameName) && resumeRow.getVisibility() != View.GONE) resumeRow.setVisibility(View.GONE);
		// Resume survives only for two files with the same name, found not in an archive and
		// smaller than overwrite: found 400 bytes against 1000 keeps it, while equal sizes hide
		// it.
		if(isCompressedSame || found.isDirectory || overwrite.isDirectory || found.size >= overwrite.size) {
			if(resumeRow.getVisibility() != View.GONE)resumeRow.setVisibility(View.GONE);
		}

		boolean compressed = isCompressedSame;

		// Keep-both and new-name are dropped for archive entries, and for equal paths when mode is
		// 2.
		if(compressed || (isSameType && mode == 2)) {
			keepBothRow.setVisibility(View.GONE);
			newNameRow.setVisibility(View.GONE);
		}


		setPlainTextOf(R.id.dialog_title, found.isDirectory ? R.string.folder_exists : R.string.file_exists);
		if(overwriteRow.getVisibility() == View.VISIBLE) {
			// A directory outside an archive gets the merge wording and anything else gets
			// replace; the template is filled with an empty argument and joined with a colon.
			setTextOf(StringHelper.build(new StringBuilder(), found.isDirectory && !compressed
					? LocaleHelper.getStringFor(R.string.merge_x_with, LocaleHelper.locale, new java.lang.Object[]{""})
					: LocaleHelper.getStringFor(R.string.replace_x_with, LocaleHelper.locale, new java.lang.Object[]{""}), ":"),
					R.id.overwrite_descr, true);
		}
		if(resumeRow.getVisibility() == View.VISIBLE) {
			setPlainTextOf(R.id.resume_text, R.string.resume);
			setPlainTextOf(R.id.resume_desc_text, R.string.resume_desc);
		}
	}


	public void setCallback(TaskDispatcher2 listener) {
		this.callback = listener;
	}

	/**
	 * Codes are resume 1, overwrite 2 or 3 when checked, ok or skip 4, keep both 5, new name 6 and
	 * cancel 0; any other view falls back to 4.
	 */
	@Override public void onClick(View view) {
		final int id = view.getId();
		// resolution code handed to the pending operation
		final int value;


		if (id == R.id.overwrite) {
			value = overwriteCheck.isChecked() ? 3 : 2;
		} else if (id == R.id.resume) {
			value = 1;
		} else if (id == R.id.ok || id == R.id.skip) {
			value = 4;
		} else if (id == R.id.keep_both) {
			value = 5;
		} else if (id == R.id.new_name) {
			value = 6;
		} else if (id == R.id.cancel) {
			value = 0;
		} else value = 4;

		if(callback != null) {
			boolean mere = rememberCheck.isChecked();
			TaskDispatcher2 call = this.callback;
			ConflictHandler handler = (ConflictHandler) call.first;
			ConflictRequest request = (ConflictRequest) call.second;
			// The handler's pending request is cleared before the answer is delivered as an array
			// of the code and the remember flag.
			handler.pending = null;
			FileOperation.onConflictResolved((FileOperation) request.operation, (FileEntry7) request.entry,
					(OperationContext) request.context, new java.lang.Object[]{value, mere});
			callback = null;
		}
		// Runs whether or not a callback was set, so a click without one only reaches the base
		// dialog.
		super.onClick(view);
	}
}
