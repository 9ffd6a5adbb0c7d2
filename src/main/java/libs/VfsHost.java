package libs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.AbstractList;
import java.util.List;

/**
 * One page of the built-in e-book pager: a CodeWebView whose resources are served from the book
 * (the EPUB's FolderIndex, or the MOBI book's ArchiveProvider2) through a FileSystemAdapter.
 * A link that the adapter finds among the book's pages opens that page through sink.
 */
public final class VfsHost extends FrameLayout {
	public final EpubPagerView pager;
	public final Object source;
	public final List<String> sink;
	public CodeWebView webView;
	public boolean loaded;

	public VfsHost(Context context, final EpubPagerView pager) {
		super(context);
		this.pager = pager;
		this.source = pager.isEpub ? pager.resourceLoader : pager.bookInfo;
		this.sink = new AbstractList<String>() {
			@Override
			public String get(int index) {
				return null;
			}

			@Override
			public int size() {
				return pager.getPageCount();
			}

			@Override
			public String set(final int index, final String link) {
				pager.post(new Runnable() {
					@Override
					public void run() {
						pager.loadPage(index, link);
					}
				});
				return null;
			}
		};
		webView = new CodeWebView(context);
		webView.setWebViewClient(new FileSystemAdapter(this, (byte) 1));
		webView.setOnEventListener(pager.touchListener);
		addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public CodeWebView getWebView() {
		return webView;
	}

	/**
	 * Loads the page at link, a path inside the book (with an optional "#anchor"); the web client
	 * resolves it against source.
	 */
	public void load(FileEntry7 entry, String link) {
		loaded = true;
		webView.loadUrl("file:///" + FileSystemAdapter.stripLeadingSlash(link));
	}
}
