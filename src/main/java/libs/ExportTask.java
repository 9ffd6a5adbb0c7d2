package libs;

import android.app.Activity;

import com.fenbemex.beta.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves the PDF metadata edited in MetadataDialogRunner's PDF layout: the PDF add-on (sink) copies
 * entry into target, a new file beside it, with the document info from values (3 subject, 4 and 5
 * the created and modified Calendars, 6 title, 7 description, 8 tool, 9 producer, 10 keywords,
 * 11 author). The original file is left as it was. On success the dialog closes and the reporter
 * is told; a failure removes the partial copy and shows a toast.
 */
public final class ExportTask implements ResultListener {
	public final FileEntry7 target;
	public final FileEntry7 entry;
	public final ActionCallback2 sink;
	public final Object[] values;
	public final Activity activity;
	public final FinishCallback reporter;
	public final MessageDialog dialog;
	public final byte kind;

	public ExportTask(FileEntry7 target, FileEntry7 entry, ActionCallback2 sink, Object[] values, Activity activity,
			FinishCallback reporter, MessageDialog dialog, byte kind) {
		this.target = target;
		this.entry = entry;
		this.sink = sink;
		this.values = values;
		this.activity = activity;
		this.reporter = reporter;
		this.dialog = dialog;
		this.kind = kind;
	}

	@Override
	public final void onResult(ByteProgressListener listener) {
		InputStream in = null;
		OutputStream out = null;
		boolean done = false;
		try {
			in = entry.openStream(0L);
			out = target.openOutputStream(false);
			sink.invoke("setPdfData", new Class[]{InputStream.class, OutputStream.class, Object[].class},
					new Object[]{in, out, values.clone()});
			done = true;
		} catch (Throwable e) {
			AppLogger.errorFormat("META_HELPER", "PDF_SAVE", StringUtils2.stackTraceOf(e));
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(out);
		}
		if (!done) {
			try {
				target.getFileSystem().deleteEntry(target, 0, null, false);
			} catch (Throwable e) {
				// the copy may not exist
			}
			ToastUtils.show(R.string.failed);
			return;
		}
		DeviceInfo.added(target);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				if (reporter != null) {
					reporter.onFinished();
				}
				ToastUtils.show(R.string.done);
			}
		});
	}
}
