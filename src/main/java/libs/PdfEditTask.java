package libs;

import android.app.Activity;

import com.fenbemex.beta.R;

import java.io.InputStream;
import java.util.HashSet;

/**
 * Reads a PDF's metadata through the Tagger add-on (getPdfData, with the password when one is
 * given), behind the waiting dialog, and opens the PDF metadata editor (MetadataDialogRunner's
 * PDF layout). Several files start from an empty record, as BookLoadTask does.
 */
public final class PdfEditTask implements ResultListener {
	public final MediaMetadataHelper helper;
	public final HashSet items;
	public final FileEntry7 file;
	public final String password;
	public final Activity activity;
	public final FinishCallback callback;

	public PdfEditTask(MediaMetadataHelper helper, HashSet items, FileEntry7 file, String password, Activity activity, FinishCallback callback) {
		this.helper = helper;
		this.items = items;
		this.file = file;
		this.password = password;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void onResult(ByteProgressListener listener) {
		InputStream in = null;
		try {
			ActionCallback2 parser = new ActionCallback2();
			Object[] meta = items.size() == 1 ? (Object[]) parser.invoke("getPdfData", new Class[]{InputStream.class, String.class},
					new Object[]{in = file.openStream(0L), password}) : new Object[12];
			IoUtils.closeQuietly(in);
			if (TaskRunner.isCancelled()) {
				throw new InterruptedException();
			}
			activity.runOnUiThread(new MetadataDialogRunner(helper, activity, parser, meta, items, file, password, callback));
		} catch (Throwable e) {
			AppLogger.errorFormat("META_HELPER", "PDF_EDIT", StringUtils2.stackTraceOf(e));
			ToastUtils.cancel();
			ToastUtils.show(R.string.failed);
		} finally {
			IoUtils.closeQuietly(in);
		}
	}
}
