package libs;

/**
 * Posted by FastScrollBar while its thumb is dragged: scrolls the web view to the given fraction
 * of its scrollable height, the inverse of CodeWebView.onScrollChanged.
 */
public final class ScrollToTask implements Runnable {
	public final CodeWebView view;
	public final float fraction;
	public final byte kind;

	public ScrollToTask(CodeWebView view, float fraction, byte kind) {
		this.view = view;
		this.fraction = fraction;
		this.kind = kind;
	}

	@Override
	public final void run() {
		float range = view.getScale() * view.getContentHeight() - view.getMeasuredHeight();
		view.scrollTo(view.getScrollX(), Math.max(0, (int) (range * fraction)));
	}
}
