/*
 * A Runnable that finishes work begun on a worker, in one of two modes fixed by the constructor
 * used. The remnant mode (kind 1) is built by process after a file delete. It either toasts the
 * failure or drops the row from every scanner's results and from the adapter, then refreshes the
 * list. The grid mode (kind 0) lays out a grid view and, unless its thread was interrupted,
 * updates the path bar when that grid is the current one. The shared Object fields mean different
 * things per kind, so each constructor must store the types run casts back.
 */
package libs;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Iterator;

public final class DeferredAction2 implements Runnable {
	// 0: grid view layout update, 1: removal of app entries
	public final byte kind;
	public final boolean enabled;
	public final java.lang.Object target, extra, holder;
	public final KeyEvent.Callback callback;
	public final java.lang.Object bounds;

	public DeferredAction2(boolean enabled, Activity activity, ScannerDialog dialog, ListEntry app,
	                       Iterator iterator, FileEntry7 file) {
		kind = 1;
		this.enabled = enabled;
		target = activity;
		callback = dialog;
		bounds = app;
		extra = iterator;
		holder = file;
	}

	public DeferredAction2(BrowseDrawerController controller, BrowseGridView gridView,
	                       android.graphics.Rect rect, KeyTypeInfo keyTypeInfo, boolean enabled, InterruptibleThread thread) {
		kind = 0;
		target = controller;
		callback = gridView;
		bounds = rect;
		extra = keyTypeInfo;
		this.enabled = enabled;
		holder = thread;
	}

	/**
	 * Deletes the file of one remnant row (its first datum) on the calling worker; a deleted row
	 * leaves the list through iterator. Then, on the UI thread, kind 1 drops it from the scanners'
	 * results and refreshes the list, or toasts when the file stayed.
	 */
	public static void process(ScannerDialog dialog, Activity activity, ListEntry app, Iterator iterator) {
		FileEntry7 file = (FileEntry7) app.data[0];
		boolean deleted = file.delete(0);
		if (deleted && iterator != null) {
			iterator.remove();
		}
		activity.runOnUiThread(new DeferredAction2(deleted, activity, dialog, app, iterator, file));
	}

	@Override
	public final void run() {
		switch (kind) {
			case 1:
				Activity activity = (Activity) target;
				ScannerDialog dialog = (ScannerDialog) callback;
				MenuItemAdapter adapter = dialog.adapter;
				ListEntry app = (ListEntry) bounds;
				Iterator iterator = (Iterator) extra;
				FileEntry7 file = (FileEntry7) holder;
				// A failed delete leaves the scanner results and the list untouched and only shows
				// a toast.
				if (!enabled) {
					ToastUtils.reset();
					ToastUtils.show(activity);
					return;
				}
				try {
					ArrayList<Scanner2> scanners = dialog.scanners;
					for (int index = 0, counter = scanners.size(); index < counter; ++index) {
						Scanner2 scanner = scanners.get(index);
						scanner.results.remove(app);
					}
					// A null iterator means the row did not leave the list through it, so the
					// adapter drops it here instead.
					if (iterator == null) {
						adapter.remove(app);
					}
					DeviceInfo.update(file, file.isDirectory);
				} catch (Throwable e) {
					AppLogger.errorFormat("Remnants", "ERR1", StringUtils2.getStackTrace(e));
				} finally {
					// Runs even when cleanup throws, so the list redraws either way.
					adapter.notifyDataSetChanged();
				}
				return;
			default:
		}
		BrowseDrawerController controller = (BrowseDrawerController) target;
		BrowseGridView gridView = (BrowseGridView) callback;
		android.graphics.Rect rect = (android.graphics.Rect) bounds;
		KeyTypeInfo keyTypeInfo = (KeyTypeInfo) extra;
		WorkerThread thread = (WorkerThread) holder;
		controller.layoutGridView(gridView, rect, keyTypeInfo, enabled, thread);
		// Stops before touching the path bar if the layout's thread was interrupted.
		if (ThreadUtils.isInterrupted(thread)) return;
		ActionBarController bar = controller.navigator;
		// Only the grid currently shown drives the path bar, using the path of its adapter's root
		// entry.
		if (gridView.getId() == controller.activity.getCurrentGrid().getId()) {
			BaseFileModel adapter = gridView.getIAdapter();
			FileEntry7 info = adapter.createRoot();
			java.lang.String path = info.path;
			bar.updatePathView(path, gridView.getIAdapter());
		}
	}
}
