package libs;

import android.os.Handler;

/**
 * The editor view's drag-selection state: active while a selection drag is under way; turning it
 * off drops any of its callbacks still pending on the handler.
 */
public final class DragSelector implements Runnable {
	public final EditorView view;
	public final Handler handler;
	public boolean active;

	public DragSelector(EditorView view, Handler handler) {
		this.view = view;
		this.handler = handler;
	}

	public void setActive(boolean active) {
		this.active = active;
		if (!active) {
			handler.removeCallbacks(this);
		}
	}

	@Override
	public void run() {
		if (active) {
			view.invalidate();
		}
	}
}
