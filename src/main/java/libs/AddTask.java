/*
 * Feeds files and folders to the Android media scanner on a background thread. The constructor
 * queues the first entry and connects a MediaScannerConnection, and the connected callback starts
 * the thread. The run loop takes FlaggedEntry items off scanQueue: folders go through scanFolder,
 * breadth-first when the flag is set, and files go to scanFile. Other threads can add work through
 * enqueue while it runs. A .nomedia file scanned this way is tracked in pendingNoMedia so that,
 * once the scanner reports it done, its parent folder is rescanned as a directory. At the end the
 * scanner is disconnected and a notification may be shown.
 */
package libs;

import android.media.MediaScannerConnection;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AddTask extends InterruptibleThread implements MediaScannerConnection.MediaScannerConnectionClient {
	/**
	 * Besides holding the work, this queue is the monitor that enqueue notifies and run waits on.
	 */
	public final LinkedBlockingQueue scanQueue;
	/**
	 * Incremented on every scanFile call, including skipped entries; run logs it when it finishes.
	 */
	public final AtomicInteger processedCount;
	/**
	 * Incremented on every onScanCompleted callback.
	 */
	public final AtomicInteger completedCount;
	/**
	 * Paths of queued .nomedia files, read and written only under its own lock from run and
	 * onScanCompleted.
	 */
	public final ArrayList pendingNoMedia;
	public final MediaScannerConnection connection;
	/**
	 * When true, run shows the "operation finished" notification after a normal end.
	 */
	public boolean notifyDone;
	/**
	 * Cleared by interrupt and again at the end of run.
	 */
	public boolean running;

	public AddTask(FileEntry7 entry, boolean recursive) {
		this.processedCount = new AtomicInteger();
		this.completedCount = new AtomicInteger();
		this.pendingNoMedia = new ArrayList<>();
		this.scanQueue = new LinkedBlockingQueue<>();
		this.running = true;
		// The first entry is queued before connecting, so the queue already holds work when the
		// connected callback starts the thread.
		this.enqueue(entry, recursive);
		this.connection = new MediaScannerConnection(AppContext.appContext, this);

		try {
			// A failed connect is only logged; the thread is started solely from
			// onMediaScannerConnected.
			this.connection.connect();
		} catch (Throwable ex) {
			AppLogger.warnTagged("STORE", StringUtils2.getStackTrace(ex));
		}

	}

	/**
	 * Only reports whether the file exists and creates nothing; any error counts as absent.
	 */
	public static boolean createFile(java.lang.String fileName) {
		try {
			return SdFileSystem.exists(new java.io.File(fileName));
		} catch (Throwable ignored) {
			return false;
		}
	}

	public final void enqueue(FileEntry7 entry, boolean recursive) {
		if (entry == null) {
			return;
		}
		AppLogger.debugTagged("STORE", "Scan media " + entry);
		synchronized (this.scanQueue) {
			this.scanQueue.add(new FlaggedEntry(entry, recursive));
			// Wakes run if it is waiting on an empty queue.
			this.scanQueue.notify();
		}

	}

	public final void scanFolder(ConcurrentLinkedQueue queue, FileEntry7 entry) {
		java.lang.String folderName = entry.path;
		AppLogger.infoFormat("STORE", "CURRENT", folderName);
		AtomicBoolean scanned = new AtomicBoolean();
		// A folder holding a .nomedia file is neither listed nor inserted, only passed to the
		// scanner as a directory.
		boolean created = createFile(StringUtils2.joinPath(folderName, ".nomedia"));
		// A null queue means a non-recursive scan of this folder alone.
		if (!created && queue != null) {
			try {
				if (!entry.getFileSystem().isRestricted(false)) {
					if (AppImpl.storage.isIndexEnabled()) {
						// When indexing is on, the stored rows whose pid is this folder's id are
						// deleted and the folder's own row is reinserted before listing.
						UriDatabase.deleteRows("files", "pid=?", new java.lang.String[]{Integer.toString(entry.id)});
						AppImpl.zipHelper.insertFileRow(entry);
					}

					// The scanned flag is handed to the listener, and its value after listing
					// decides the two steps below.
					entry.getFileSystem().list(folderName, new QueueingListener(this, scanned, queue));
				}
			} catch (Throwable ex) {
				AppLogger.wtfTagged("STORE", StringUtils2.getStackTrace(ex));
			}
		}

		// Direct insertion happens only outside scoped storage, and only when nothing marked the
		// folder scanned and it has no .nomedia.
		if (!DeviceInfo.isScopedStorage() && DeviceInfo.canInsertMedia() && !scanned.get() && !created) {
			FileUrlCheck.insert(entry);
		}

		// For example, a folder with .nomedia (created true) is always sent to the scanner as a
		// directory, even if it was marked scanned.
		if (!scanned.get() || created) {
			this.scanFile(entry, "vnd.android.cursor.dir");
		}

	}

	public final void scanFile(FileEntry7 entry, java.lang.String mimeType) {
		if (entry != null) {
			java.lang.String filePath = entry.path;

			try {
				processedCount.incrementAndGet();
				// .nomedia and .DS_Store never reach the scanner; they are inserted, and if the
				// insert returns a row the entry is deleted again by path.
				if (!filePath.endsWith("/.nomedia") && !filePath.endsWith("/.DS_Store")) {
					// On devices that need it, zero-size files are inserted directly and skip both
					// the scanner and the index.
					if (DeviceInfo.insertsEmptyFiles() && entry.size == 0L) {
						FileUrlCheck.insert(entry);
						return;
					}

					if (AppImpl.storage.isIndexEnabled()) {
						AppImpl.zipHelper.insertFileRow(entry);
					}

					if (DeviceInfo.hasScanner()) {
						connection.scanFile(filePath, mimeType);
					}

					// && binds tighter than ||, so a broadcast goes out when there is no scanner,
					// or when broadcasts are not blocked and the path is on external storage.
					if (!DeviceInfo.hasScanner() || !DeviceInfo.blocksBroadcast() && AppImpl.volumeRegistry.isExternalPath(filePath)) {
						AppContext.appContext.sendBroadcast(new android.content.Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", android.net.Uri.fromFile(new java.io.File(filePath))));
					}
				} else if (FileUrlCheck.insert(entry) != null) {
					FileUrlCheck.delete(filePath);
				}

				return;
			} catch (Throwable ex) {
				// Errors are reported and swallowed, so one bad entry does not stop the loop.
				AppLogger.reportTagged("STORE", "SCAN", StringUtils2.getStackTrace(ex));
			}
		}

	}

	@Override
	public final void interrupt() {
		this.running = false;
		super.interrupt();
	}

	@Override
	public final void onMediaScannerConnected() {
		// The thread is started at most once; a later reconnect does not restart it.
		if (getState().equals(Thread.State.NEW)) {
			start();
		}

	}

	@Override
	public final void onScanCompleted(java.lang.String path, android.net.Uri uri) {
		completedCount.incrementAndGet();
		if (path != null) {
			try {
				// Paths ending in jxl are also inserted directly; errors there are ignored.
				if (path.endsWith("jxl")) {
					FileUrlCheck.insert(AppUtils3.fromPath(path));
				}
			} catch (Throwable ignored) {
			}
		}

		ArrayList pending;
		if (path != null && path.endsWith("/.nomedia")) {
			pending = pendingNoMedia;
			synchronized (pending) {
				// Only paths that run queued match, and remove makes each match fire once. For
				// example, "/sdcard/Pics/.nomedia" completing triggers a directory scan of
				// "/sdcard/Pics".
				if (pendingNoMedia.remove(path)) {
					path = StringUtils2.getParentPath(path);
					AppLogger.infoFormat("STORE", "CURRENT:", path);
					FileEntry7 entry = FileEntry7.create(path, "", CacheRegistry.localRoot, true);
					scanFile(entry, "vnd.android.cursor.dir");
				}
			}
		}
	}

	@Override
	public final void run() {
		try {
			while (!this.isInterrupted()) {
				synchronized (this.scanQueue) {
					try {
						if (this.scanQueue.isEmpty()) {
							AppLogger.debugTagged("STORE", "Scanner waiting…");
							// Waits at most 20 seconds for enqueue to add work.
							this.scanQueue.wait(20000L);
						}
					} catch (Throwable ignored) {
					}
				}

				FlaggedEntry entry;
				synchronized (this.scanQueue) {
					// Still empty after the wait ends the loop, so entries enqueued after that are
					// not picked up by this thread.
					if (this.scanQueue.isEmpty()) {
						break;
					}

					entry = (FlaggedEntry) this.scanQueue.poll();
				}

				if (entry == null) {
					continue;
				}

				FileEntry7 file = entry.value;
				boolean recursive = entry.flag;
				if (file.isDirectory() && recursive) {
					// The local queue is passed to scanFolder, and this loop runs until it is
					// empty.
					ConcurrentLinkedQueue folders = new ConcurrentLinkedQueue<>();
					folders.add(file);

					while (!folders.isEmpty()) {
						this.scanFolder(folders, (FileEntry7) folders.remove());
					}
				} else if (file.isDirectory()) {
					this.scanFolder(null, file);
				} else {
					AppLogger.infoFormat("STORE", "CURRENT", file.path);
					// The path is recorded before scanning so that onScanCompleted can find it
					// when the scanner reports back.
					if (file.getName().equals(".nomedia")) {
						synchronized (this.pendingNoMedia) {
							this.pendingNoMedia.add(file.path);
						}
					}

					this.scanFile(file, file.getMimeType());
				}
			}

			AppLogger.debugTagged("STORE", "Storing done > " + this.processedCount.get());
			if (this.notifyDone) {
				NotificationHelper.showNotification(AppContext.appContext, null, LocaleHelper.getString(R.string.refresh_media_store), LocaleHelper.getString(R.string.operation_finished), true, false, IconRes.notification_task_done, 86241375, true);
			}
		} catch (Throwable ex) {
			AppLogger.errorFormat("STORE", "FAILED", StringUtils2.getStackTrace(ex));
			NotificationHelper.showNotification(AppContext.appContext, null, LocaleHelper.getString(R.string.refresh_media_store), LocaleHelper.getString(R.string.operation_failed), true, false, IconRes.notification_task_done, 86241375, true);
		} finally {
			// Disconnecting in finally releases the scanner on every exit path; clearing running
			// and interrupting afterwards marks the thread done.
			try {
				this.connection.disconnect();
			} catch (Throwable ex) {
				AppLogger.reportTagged("STORE", "DIS", StringUtils2.getStackTrace(ex));
			}

			this.running = false;
			this.interrupt();
		}

	}
}
