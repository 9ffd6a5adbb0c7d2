package com.fenbemex.widgets;

import android.webkit.JavascriptInterface;

import libs.CodeWebView;
import libs.ContentWebClient;
import libs.FileEntry7;

/**
 * The object a CodeWebView exposes to its pages' scripts as "Android". The page script that
 * ContentWebClient runs asks it for a playable link to each audio and video source.
 */
public final class MiWebView$MyJavascriptInterface {
	public final CodeWebView webView;

	public MiWebView$MyJavascriptInterface(CodeWebView webView) {
		this.webView = webView;
	}

	/**
	 * A source that the page's web client resolves to a file on this device plays from that file;
	 * any other source is kept as it is.
	 */
	@JavascriptInterface
	public String getLink(String url) {
		try {
			ContentWebClient client = webView.webViewClient;
			FileEntry7 entry = client != null ? client.findLocalResource(ContentWebClient.stripFileScheme(url)) : null;
			if (entry != null && entry.isLocalFile()) {
				return "file://" + entry.getPath();
			}
		} catch (Throwable ignored) {
		}
		return url;
	}
}
