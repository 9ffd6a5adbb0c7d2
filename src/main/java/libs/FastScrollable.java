package libs;

/**
 * A view that a FastScrollBar follows (CodeWebView): the bar is laid out along its height.
 */
public interface FastScrollable {
	int getHeight();
}
