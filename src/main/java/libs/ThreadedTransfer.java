/*
 * Walks a set of FileEntry7 items on the thread that calls run, recursing into directories. It
 * counts files, directories and bytes, sums alignToBlock values, and can add a disk-usage total.
 * Progress goes to its own main-thread Handler as DispatchRunnable3 posts, at most one per 100 ms.
 * Each post first clears the ones still pending, so only the latest waits. A final post marked
 * true follows the walk. Any error, interruption included, goes to the listener's onError instead.
 */
package libs;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;

public final class ThreadedTransfer implements Runnable {
	public final HashSet items;
	public final ReportSink listener;
	public final Handler handler;
	public final boolean reportProgress;
	public final boolean measureSize;
	public Thread worker;
	public long bytesDone;
	public long elapsedTime;
	public long dirSize;
	public android.graphics.Point progress;
	public long lastReportTime = 0;

	public ThreadedTransfer(HashSet items, boolean reportProgress, ReportSink listener, boolean measureSize) {
		this.items = items;
		this.listener = listener;
		// Its own handler: it clears it, and the shared one (AppContext.mainHandler()) holds other posts.
		this.handler = AppUtils4.newMainHandler();
		this.reportProgress = reportProgress;
		this.measureSize = measureSize;
	}

	@Override
	public final void run() {
		// worker is stored first because transferItem checks its interrupt flag.
		Thread thread = (worker = Thread.currentThread());
		Handler handler;

		try {
			// Counters reset on every run, so each run starts from zero totals.
			bytesDone = elapsedTime = dirSize = 0;
			progress = new android.graphics.Point(0, 0);

			java.util.Iterator<FileEntry7> itemIterator = items.iterator();

			while (itemIterator.hasNext()) {
				FileEntry7 item = itemIterator.next();
				transferItem(item);

				// Interruption is checked between top-level items as well as inside transferItem,
				// and the exception is caught below and passed to onError.
				if (thread.isInterrupted()) {
					throw new InterruptedException();
				}

				if (measureSize) {
					java.lang.String basePath = ItemUtils.basePath;
					// Only items whose measure flag is set add their RootAccess disk usage.
					dirSize += item.measure ? RootAccess.getInstance().getDiskUsage(item.path) : 0;
				}
			}

			handler = this.handler;
			// Pending progress posts are dropped so that none of them runs after the final report.
			handler.removeCallbacksAndMessages(null);
			handler.post(new DispatchRunnable3(this, true, (byte) 0));
		} catch (Throwable error) {
			ReportSink sink = this.listener;
			if (sink != null) {
				sink.onError(error);
			}
		}
	}

	public final void transferItem(FileEntry7 entry) throws InterruptedException {
		Thread thread = this.worker;
		Handler handler;

		if (thread.isInterrupted()) {
			LongReducer.throwInterrupted();
		} else {
			long size;
			long elapsed;

			if (entry.isDirectory()) {
				// progress.y counts directories and progress.x counts files. For two files in one
				// folder, the walk ends at x=2 and y=1.
				progress.y++;

				size = java.lang.System.currentTimeMillis();
				// Posts only when more than 100 ms have passed since the last post; because
				// lastReportTime starts at 0, the first check always passes.
				if (size - lastReportTime > 100L) {
					lastReportTime = size;
					handler = this.handler;
					handler.removeCallbacksAndMessages(null);
					handler.post(new DispatchRunnable3(this, false, (byte) 0));
				}

				ArrayList<java.lang.Object> children = new ArrayList<>();

				try {
					EncryptionCheckFilter parent = new EncryptionCheckFilter(children, (byte) 0);
					AppUtils3.scanDirectory(entry.path, parent);
				} catch (Throwable error) {
					// only an interruption is passed on; other listing failures are ignored
					if (error instanceof InterruptedException) {
						throw (InterruptedException) error;
					}
				}

				// The children filled during the scan are walked after it ends, so a failed
				// listing just leaves fewer of them.
				java.util.Iterator iterator = children.iterator();

				while (iterator.hasNext()) {
					FileEntry7 child = (FileEntry7) iterator.next();
					transferItem(child);
				}

			} else {
				// Each file adds its size to bytesDone and alignToBlock of its size and path to
				// elapsedTime.
				bytesDone += entry.size;
				elapsed = elapsedTime;
				size = entry.size;
				java.lang.String path = entry.path;
				elapsedTime = elapsed + VolumeRegistry.alignToBlock(size, path);

				progress.x++;
				long now = java.lang.System.currentTimeMillis();
				if (now - lastReportTime > 100L) {
					lastReportTime = now;
					handler = this.handler;
					handler.removeCallbacksAndMessages(null);
					handler.post(new DispatchRunnable3(this, false, (byte) 0));
				}
			}
		}
	}
}
