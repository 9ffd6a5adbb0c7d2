/*
 * Forwards WebView download starts to the owning CodeWebView's eventListener, passing only the URL
 * and MIME type. It does nothing when no listener is set; the user agent, content disposition and
 * length are dropped.
 */
package libs;

import android.webkit.DownloadListener;

public final class DownloadStartListener implements DownloadListener {

    public final CodeWebView owner;

    public DownloadStartListener(CodeWebView owner) {
        this.owner = owner;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        CodeWebView codeWebView = owner;
        FindListener onFindResultListener = codeWebView.eventListener;
        if (onFindResultListener != null) {
            onFindResultListener.onSearchResult(url, mimeType);
        }
    }
}
