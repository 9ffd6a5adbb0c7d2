package libs;

import android.app.Activity;
import android.text.Editable;

import com.fenbemex.beta.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the metadata of an e-book through the Tagger add-on, behind the waiting dialog, and shows
 * its summary (EditDialogTask, with the edit button when canEdit and hasMetadata allow it): kind 0
 * an EPUB (getEPubData), kind 1 a MOBI (getMobiData). The add-on's arrays are laid out as
 * MetadataDialogRunner reads them.
 */
public final class EditTask implements ResultListener {
	public final MediaMetadataHelper helper;
	public final FileEntry7 file;
	public final Activity activity;
	public final boolean canEdit;
	public final boolean hasMetadata;
	public final FinishCallback callback;
	public final byte kind;

	public EditTask(MediaMetadataHelper helper, FileEntry7 file, Activity activity, boolean canEdit, boolean hasMetadata, FinishCallback callback, byte kind) {
		this.helper = helper;
		this.file = file;
		this.activity = activity;
		this.canEdit = canEdit;
		this.hasMetadata = hasMetadata;
		this.callback = callback;
		this.kind = kind;
	}

	@Override
	public final void onResult(ByteProgressListener listener) {
		InputStream in = null;
		try {
			ActionCallback2 parser = new ActionCallback2();
			in = file.openStream(0L);
			Object[] meta = (Object[]) parser.invoke(kind == 0 ? "getEPubData" : "getMobiData", new Class[]{InputStream.class}, new Object[]{in});
			IoUtils.closeQuietly(in);
			// The summary's slots: 0 title, 1 author, 2 subject, 5 producer (the publisher here),
			// 6 created and 7 modified.
			String[] tags = new String[8];
			if (kind == 0) {
				tags[0] = (String) meta[2];
				tags[1] = (String) meta[7];
				tags[2] = (String) meta[3];
				tags[5] = (String) meta[5];
				tags[6] = formatDate(meta[10]);
				tags[7] = formatDate(meta[9]);
			} else {
				tags[0] = (String) meta[3];
				tags[1] = (String) meta[10];
				tags[2] = (String) meta[11];
				tags[5] = (String) meta[14];
				tags[6] = formatDate(meta[7]);
			}
			if (TaskRunner.isCancelled()) {
				throw new InterruptedException();
			}
			Editable summary = helper.buildSummary(tags);
			activity.runOnUiThread(new EditDialogTask(helper, activity, canEdit, hasMetadata, file, callback, summary));
		} catch (Throwable e) {
			AppLogger.errorFormat("META_HELPER", "BOOK", StringUtils2.stackTraceOf(e));
			ToastUtils.cancel();
			ToastUtils.show(R.string.failed);
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/** A Date in the form BinaryMath.parseDate reads, or null. */
	private static String formatDate(Object date) {
		return date instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format((Date) date) : null;
	}
}
