package libs;

import android.webkit.WebView;

/**
 * Hands the final match count of a CodeWebView's find-in-page on to its event listener.
 */
public final class FindResultListener implements WebView.FindListener {
	public final CodeWebView webView;

	public FindResultListener(CodeWebView webView) {
		this.webView = webView;
	}

	@Override
	public final void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
		libs.FindListener listener = webView.eventListener;
		if (isDoneCounting && listener != null) {
			listener.onFindDone(numberOfMatches);
		}
	}
}
