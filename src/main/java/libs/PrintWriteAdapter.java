/*
 * Feeds a file entry to the Android print framework: layout reports the name and a fixed page
 * count, and writing copies the whole source stream into the destination descriptor.
 */
package libs;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;

public final class PrintWriteAdapter extends PrintDocumentAdapter {
	public final FileEntry7 source;
	public final java.lang.String documentName;
	public final int pageCount;

	public PrintWriteAdapter(final int pageCount,
			final java.lang.String documentName, final FileEntry7 source) {
		super();
		this.source = source;
		this.documentName = documentName;
		this.pageCount = pageCount;
	}

	@Override
	public final void onFinish() {
	}

	@Override
	public final void onLayout(final PrintAttributes oldAttributes,
			final PrintAttributes newAttributes,
			final CancellationSignal cancellationSignal,
			final PrintDocumentAdapter.LayoutResultCallback callback,
			final android.os.Bundle metadata) {
		// A cancelled layout only reports cancellation; otherwise the info uses content type 0
		// (document) and the stored page count.
		if (!cancellationSignal.isCanceled()) {
			final PrintDocumentInfo build = new PrintDocumentInfo.Builder(
					this.documentName).setContentType(
					0).setPageCount(this.pageCount).build();
			// The layout counts as changed when the new attributes differ from the old ones.
			callback.onLayoutFinished(
					build, !newAttributes.equals(oldAttributes));
		} else {
			callback.onLayoutCancelled();
		}
	}

	@Override
	public final void onWrite(PageRange[] pages,
			ParcelFileDescriptor destination,
			CancellationSignal cancellationSignal,
			PrintDocumentAdapter.WriteResultCallback callback) {
		InputStream inputStream = null;
		try {
			// The whole source is copied from offset 0, and success reports ALL_PAGES.
			inputStream = this.source.openStream(0L);
			BufferingOutputStream outputStream = null;
			try {
				outputStream = new BufferingOutputStream(
						new FileOutputStream(destination.getFileDescriptor()),
						FileUtils.bufferSize);
				IoUtils.copy(inputStream, outputStream);
			} finally {
				// Output closes first, then the destination descriptor, then input, all before
				// success is reported.
				IoUtils.closeQuietly(outputStream);
				IoUtils.closeQuietly(destination);
				IoUtils.closeQuietly(inputStream);
			}
			callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
		} catch (final Throwable th) {
			Log.v("MiX", "", th);
			AppLogger.log("V", "MiX", "", th);
			Echo.failWrite(callback);
		} finally {
			// Repeats the input close, which stays quiet.
			IoUtils.closeQuietly(inputStream);
		}
	}
}
