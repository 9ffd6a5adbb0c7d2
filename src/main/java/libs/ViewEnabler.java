package libs;

import android.view.View;

/**
 * Enables the view again once the job that disabled it is over; kind 0 ends an export, kind 1 a
 * zip. Runs on the UI thread.
 */
public final class ViewEnabler implements Runnable {
	public final View view;
	public final byte kind;

	public ViewEnabler(View view, byte kind) {
		this.view = view;
		this.kind = kind;
	}

	@Override
	public final void run() {
		if (view != null) {
			view.setEnabled(true);
		}
	}
}
