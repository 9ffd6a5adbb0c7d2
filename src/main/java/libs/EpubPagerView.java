/*
 * A pager that shows book pages, finding each page view by the tag "tag" plus its index, and keeps
 * a stack of visited page indices. loadPage clamps the index, records it, switches to it, and,
 * when the page view is a VfsHost, may ask that host to load the entry that resourceLoader
 * resolves from str while isEpub is set. onConfigurationChanged rebuilds layoutInfo from book's
 * stream at the new oriented size and swaps in a fresh EpubPagerAdapter on the same index. Scroll
 * reads and writes go to the page's web view for a VfsHost, and to the page view otherwise.
 */
package libs;

import android.content.res.Configuration;

import com.fenbemex.widgets.MiViewPager;

import java.util.ArrayList;
import java.util.Stack;

public final class EpubPagerView extends MiViewPager {
    public final ArrayList chapterList = new ArrayList();
    // Pages opened through loadPage; the top is the current page (back pops it).
    public final Stack<Integer> history = new Stack<>();
    public FileEntry7 book;
    public ArchiveProvider2 bookInfo;
    public boolean hasChapters;
    public boolean isEpub;
    public TextPaginator layoutInfo;
    public EmptyMarker3 pageChangedListener;
    public final int pageMargin = DisplayUtils.size10;
    public FolderIndex resourceLoader;
    public FindListener touchListener;
    public boolean touchListenerEnabled;

    public EpubPagerView(android.content.Context context, int i) {
        super(context, null);
    }

    /**
     * Page 3 is looked up by the tag "tag3"; an index at or past the page count gives null without
     * searching.
     */
    public final android.view.View getPageView(int i) {
        if (i < getPageCount()) {
            return findViewWithTag("tag" + i);
        }
        return null;
    }

    /**
     * Clamps i into 0 to pageCount-1: with 5 pages, 9 becomes 4 and -2 becomes 0. With no adapter,
     * pageCount is 0 and i becomes -1.
     */
    public final void loadPage(int i, String str) {
        int pageCount = getPageCount();
        int samePath = 0;
        if (i >= pageCount) {
            i = pageCount - 1;
        } else if (i < 0) {
            i = 0;
        }
        // On the first call, the page being left is pushed below the target, so popping the target
        // returns to it.
        if (history.isEmpty()) {
            history.push(getCurrentItem());
        }
        history.push(i);
        setCurrentPage(false, i);
        android.view.View pageView = getPageView(i);
        if (pageView != null) {
            boolean isHost = pageView instanceof VfsHost;
            // a page that is already loaded is skipped unless the target differs
            int skipLoad;
            if (isHost && !((VfsHost) pageView).loaded) {
                skipLoad = 0;
            } else {
                skipLoad = 1;
            }
            FileEntry7 fileEntry = null;
            found: {
                if (this.isEpub) {
                    lookup: {
                        String path;
                        try {
                            path = this.resourceLoader.keyOf(this.resourceLoader.resolve(str));
                            // Both values start out as the same request, so equal lengths are
                            // taken to mean that resolving changed nothing.
                            if (skipLoad != 0 && str.length() == path.length()) {
                                samePath = 1;
                            }
                        } catch (Throwable th) {
                            break lookup;
                        }
                        try {
                            fileEntry = ((IndexEntry) this.resourceLoader.entries.get(path)).file;
                            // From here on, skipLoad follows samePath: an already loaded host
                            // reloads unless the resolved key matches str in length.
                            skipLoad = samePath;
                            break found;
                        } catch (Throwable th) {
                            skipLoad = samePath;
                        }
                    }
                    // Logged when either resolving the path or reading its entry throws; fileEntry
                    // then stays null.
                    AppLogger.errorTagged("EPubView", "File info not found > " + str);
                }
            }
            // If resolving threw, skipLoad keeps its first value, so an unloaded host still loads,
            // with a null entry.
            if (skipLoad == 0 && isHost) {
                ((VfsHost) pageView).load(fileEntry, str);
            }
        }
    }

    public java.util.List<LabeledItem2> getChapterList() {
        return this.chapterList;
    }

    /**
     * Returns 0 when no adapter is set.
     */
    public int getPageCount() {
        return getAdapter() != null ? getAdapter().getCount() : 0;
    }

    /**
     * Returns 0 when the current page view is not found.
     */
    public int getScrollPos() {
        android.view.View pageView = getPageView(getCurrentItem());
        if (pageView == null) {
            return 0;
        }
        if (pageView instanceof VfsHost) {
            return ((VfsHost) pageView).getWebView().getScrollY();
        }
        return pageView.getScrollY();
    }

    public CodeWebView getWebView() {
        android.view.View pageView = getPageView(getCurrentItem());
        return pageView != null ? ((VfsHost) pageView).getWebView() : null;
    }

    /**
     * Any failure, including a null book or an unreadable stream, is swallowed and leaves the old
     * layout and adapter in place.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            android.graphics.Point orientedSize = DisplayUtils.getOrientedSize();
            this.layoutInfo = new TextPaginator(this.book.openStream(0L), orientedSize.x, orientedSize.y, DisplayUtils.primaryTextSize);
            if (getAdapter() != null) {
                int currentItem = getCurrentItem();
                setAdapter(new EpubPagerAdapter(this));
                // Re-applied after setAdapter, so the reader stays on the same page index under
                // the new layout.
                setCurrentPage(false, currentItem);
            }
        } catch (Throwable th) {
        }
    }

    public void setOnTouchedListener(FindListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setPageChangedListener(EmptyMarker3 emptyMarker3) {
        this.pageChangedListener = emptyMarker3;
    }

    public void setScrollPos(int i) {
        android.view.View pageView = getPageView(getCurrentItem());
        if (pageView != null) {
            if (pageView instanceof VfsHost) {
                ((VfsHost) pageView).getWebView().scrollTo(0, i);
            } else {
                pageView.scrollTo(0, i);
            }
        }
    }
}
