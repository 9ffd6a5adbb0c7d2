/*
 * Loads a directory listing for a ChoiceDialog and reports back through the dialog's handler. kind
 * 0 does the listing: it posts a kind 1 task to show the progress view, then collects the entries
 * through ItemFilter and sorts them. It then posts the results and a kind 2 task that hides the
 * progress view.
 */
package libs;

import android.os.Handler;

import com.fenbemex.widgets.MiCircleView;

import java.util.ArrayList;
import java.util.Collections;

public final class BrowseTask2 implements Runnable {
	public final byte kind;
	public final ChoiceDialog target;

	public BrowseTask2(ChoiceDialog dialog, byte kind) {
		super();
		this.kind = kind;
		this.target = dialog;
	}

	public final void run() {
		java.lang.String message;
		ArrayList items;
		ChoiceDialog dialog = this.target;
		switch(kind) {
			case 0: {
				Handler handler = dialog.handler;
				Thread thread = Thread.currentThread();
				try {
					handler.post(new BrowseTask2(dialog, ((byte) 1)));
					items = new ArrayList();
					dialog.fileSystem.listFiles(dialog.currentPath, new ItemFilter(dialog, items));
					// Once the thread is interrupted, neither the results nor the hide task are
					// posted.
					if(!thread.isInterrupted()) {
						Collections.sort(items, dialog.comparator);
						handler.post(new TaskDispatcher(dialog, items, ((byte) 0)));
						handler.post(new BrowseTask2(dialog, ((byte) 2)));
					}
				}
				catch(Throwable e) {
					// Interruptions stay silent; other failures are logged and posted to the
					// dialog as a message.
					if(!ThreadUtils.isInterruption(e)) {
						message = FileListLoader.toErrorMessage(e);
						AppLogger.errorTagged("BrowseDialog", message);
						handler.post(new TaskDispatcher(dialog, message, ((byte) 1)));
					}
				}
				return;
			}
			case 1: {
				MiCircleView progress = dialog.progressView;
				ChoiceDialog.setViewVisible(progress, true);
				progress.show();
				return;
			}
			default: {
				MiCircleView progress = dialog.progressView;
				progress.hide();
				ChoiceDialog.setViewVisible(progress, false);
				return;
			}
		}
	}
}
