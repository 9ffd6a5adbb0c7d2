/*
 * Runs a deferred action on a tab view: kind 0 stops its parent, if any, from intercepting touch
 * events, and any other kind redraws the view.
 */
package libs;

public final class ViewRunnable implements Runnable {

	public final byte kind;
	public final TabView view;

	public ViewRunnable(TabView view, byte type) {
		this.kind = type;
		this.view = view;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0:
				if (view.getParent() != null) {
					view.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return;
			default:
				view.invalidate();
		}
	}
}
