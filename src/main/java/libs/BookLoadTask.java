/*
 * Reads book metadata on request and shows it in a dialog on the UI thread. kind 0 calls the
 * parser's getEPubData, and any other kind calls getMobiData. Either path parses the file's stream
 * from offset 0 only when exactly one item is selected. Otherwise it passes an empty array of 15
 * or 20 slots. Failures replace the current toast with an error message.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import java.io.InputStream;
import java.util.HashSet;

public final class BookLoadTask implements ResultListener {
	public final MediaMetadataHelper reader;
	public final HashSet items;
	public final FileEntry7 entry;
	public final Activity activity;
	public final FinishCallback callback;
	public final byte kind;

	public BookLoadTask(MediaMetadataHelper rd, HashSet set, FileEntry7 e, Activity a, FinishCallback cb, byte task) {
		kind = task;
		reader = rd;
		items = set;
		entry = e;
		activity = a;
		callback = cb;
	}

	@Override
	public final void onResult(ByteProgressListener pm) {

		switch (kind) {
			case 0:
				final FileEntry7 file = entry;
				final ActionCallback2 parser = new ActionCallback2();

				final int count = items.size();

				final byte TYPE = 0;
				InputStream in = null;
				try {
					// metadata is only read when a single file is selected
					final Object[] meta = count == 1 ? (Object[]) parser.invoke(
						"getEPubData", new Class[]{
						InputStream.class
					}, new Object[]{
						in = file.openStream(0L)
					}) :

					new Object[15];

					// Closes the stream before the cancellation check and the dialog post. The
					// finally block covers exceptions thrown before this line.
					IoUtils.closeQuietly(in);
					if (TaskRunner.isCancelled()) {
						// The InterruptedException is caught by the Throwable handler below, so
						// cancellation also ends in the failure toast.
						throw new InterruptedException();
					}
					activity.runOnUiThread(new MetadataDialogRunner(reader, activity, parser, meta, items, file, callback, TYPE));
				} catch (Throwable e) {
					ToastUtils.cancel();

					// A NullPointerException from the EPUB path shows not_supported instead of
					// failed.
					ToastUtils.show(e instanceof NullPointerException ? R.string.not_supported : R.string.failed);
				} finally {
					IoUtils.closeQuietly(in);
				}
				break;


			default:
				final FileEntry7 file0 = entry;
				final ActionCallback2 parser0 = new ActionCallback2();

				final int count0 = items.size();

				final byte TYPE0 = 2;
				InputStream in0 = null;
				try {
					final Object[] meta0 = count0 == 1 ? (Object[]) parser0.invoke(
						"getMobiData", new Class[]{
						InputStream.class
					}, new Object[]{
						in0 = file0.openStream(0L)
					}) :

					new Object[20];

					IoUtils.closeQuietly(in0);
					if (TaskRunner.isCancelled()) {
						throw new InterruptedException();
					}
					activity.runOnUiThread(new MetadataDialogRunner(reader, activity, parser0, meta0, items, file0, callback, TYPE0));
				} catch (Throwable e) {
					ToastUtils.cancel();

					ToastUtils.show(R.string.failed);
				} finally {
					IoUtils.closeQuietly(in0);
				}
				break;

		}
	}
}
