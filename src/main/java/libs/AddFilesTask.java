/*
 * Creates one or more new files in the grid's current folder on a worker thread, either by copying
 * a template file named by type or by creating an empty file through the object EncryptionChecker
 * returns for the path. Each created entry is recorded, checked, pushed to the drawer panel and
 * passed to the cache manager's listener when one is set. The first failure ends the loop and is
 * logged. The finally block always reports completion with the last created entry, and flushes
 * devices if any created path was on USB. run must execute on an InterruptibleThread, because the
 * current thread is cast to that type.
 */
package libs;

import com.fenbemex.AppImpl;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class AddFilesTask implements Runnable {
	public final int count;
	public final java.lang.String name;
	public final java.lang.String type;
	public final android.view.View view;
	public final BrowseDrawerController panel;
	public final BrowseGridView grid;
	public final BaseDialog callback;

	public AddFilesTask(BrowseDrawerController panel, int count, java.lang.String spec, BrowseGridView grid, java.lang.String type,
						android.view.View view, BaseDialog callback) {
		this.panel = panel;
		this.count = count;
		this.name = spec;
		this.grid = grid;
		this.type = type;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final void run() {
		FileEntry7 f = null;
		boolean usb = false;
		InterruptibleThread t = (InterruptibleThread) Thread.currentThread();
		try {
			// Numbering runs from 1 to count, and with count 1 no number is added: "a.txt" with
			// count 3 gives "a1.txt", "a2.txt", "a3.txt" before name resolution.
			for (int i = 1; i <= count; i++) {
				if (ThreadUtils.isInterrupted(t)) {
					throw new InterruptedException();
				}
				java.lang.String n = name.trim();
				java.lang.String ext = StringUtils2.getExtension(n);
				if (ext.length() > 0) {
					// Strips the extension and its dot, so the index can go between the base name
					// and the extension.
					n = n.substring(0, n.length() - ext.length() - 1);
				}
				n = n + (count > 1 ? i + "" : "") + (ext.length() > 0 ? "." + ext : "");
				java.lang.String path = StringUtils2.joinPath(grid.getIAdapter().path, n);
				try {
					// This local name hides the field; resolveName gets the joined path and a
					// counter that starts at 1.
					java.lang.String name = PathUtils.resolveName(false, path, new AtomicInteger(1));
					java.io.File template = type == null ? null : new java.io.File(AppUtils2.getFilesFile("templates"), type); f = template != null && template.isFile() ? PathUtils.copyFromSource(SdFileSystem.toFileEntry(template), name, false) : EncryptionChecker.get(name).createFile(name);
					if (f != null) {
						DeviceInfo.added(f);
					}
				} catch (Throwable e) {
					AppLogger.errorFormat("OPERATION", "MkFile", StringUtils2.errorMessage(e));
					f = null;
				}
				// A failed create is only logged inside the inner catch, so this throw is what
				// ends the loop and skips the remaining files.
				if (f == null) {
					throw new NullPointerException("NULL file!");
				}
				if (!usb) {
					usb = f.path.toLowerCase(Locale.ROOT).startsWith("usb://");
				}
				FileUrlCheck.check(f, false, false, false);
				panel.updateEntry(f, false);
				final ListenerHolder cb = (ListenerHolder) AppImpl.cacheManager.listener;
				if (cb != null) {
					cb.onFileAdded(f);
				}
			}
		} catch (final Throwable e) {
			AppLogger.errorFormat("HUB", "OnAddFi", StringUtils2.errorDetails(e));
		} finally {
			ThreadUtils.completeAdd(panel.activity, view, f, callback, panel, grid, null, false);
			if (usb) {
				UsbHelper.flushDevices();
			}
		}
	}
}
