/*
 * Handles a click in a message dialog by dismissing the dialog and starting a waiting background
 * task on the one file it was built for. The mode byte given at construction picks which task
 * runs.
 */
package libs;

import android.app.Activity;

import java.util.HashSet;

public final class DialogClickListener2 implements android.view.View.OnClickListener {
	/**
	 * Selects the branch in onClick: 0 starts BookLoadTask with byte 1, 1 starts it with byte 0,
	 * and any other value starts PdfEditTask.
	 */
	public final byte mode;
	public final MediaMetadataHelper owner;
	public final MessageDialog dialog;
	public final FileEntry7 file;
	public final Activity activity;
	public final FinishCallback callback;

	public DialogClickListener2(MediaMetadataHelper owner, final MessageDialog dialog, final FileEntry7 file,
			final Activity activity, final FinishCallback callback, byte mode) {
		this.mode = mode;
		this.owner = owner;
		this.dialog = dialog;
		this.file = file;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void onClick(android.view.View v) {
		switch (this.mode) {
		case 0:
			final MediaMetadataHelper worker0 = this.owner;
			// getClass() here forces a NullPointerException when owner is null, before the dialog
			// is dismissed.
			worker0.getClass();

			this.dialog.dismiss();
			// The task takes a set, so each click wraps the single file in a new one-element
			// HashSet.
			HashSet<FileEntry7> filesToEdit2 = new HashSet<FileEntry7>();
			filesToEdit2.add(this.file);
			TaskRunner.startWaiting(this.activity, true, true, new BookLoadTask(worker0, filesToEdit2, this.file,
					this.activity, this.callback, (byte) 0x1));
			break;
		case 1:
			final MediaMetadataHelper worker = this.owner;
			worker.getClass();

			this.dialog.dismiss();
			HashSet<FileEntry7> filesToEdit = new HashSet<FileEntry7>();
			filesToEdit.add(this.file);
			TaskRunner.startWaiting(this.activity, true, true, new BookLoadTask(worker, filesToEdit, this.file,
					this.activity, this.callback, (byte) 0x0));
			break;
		default:
			this.dialog.dismiss();
			HashSet<FileEntry7> filesToEdit3 = new HashSet<FileEntry7>();
			filesToEdit3.add(this.file);
			TaskRunner
					.startWaiting(this.activity, true, true, new PdfEditTask(this.owner, filesToEdit3, this.file,
							null, this.activity, this.callback));

		}
	}
}
