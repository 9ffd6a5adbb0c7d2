/*
 * Loads a book for an EpubPagerView in the background and then sets up the pager. doInBackground
 * fills the view's state by one of three routes: an EPUB (copied to the cache first when needed),
 * a text stream paginated to the screen size, or a book listed through ArchiveProvider2. It
 * returns TRUE or FALSE. onPostExecute then either installs the adapter, jumps to lastPage and
 * notifies loadedListener, or reports an error through errorListener. addChapters and addPages
 * fill view.chapterList during the background pass.
 */
package libs;

import android.graphics.Point;

import com.fenbemex.addons.Reader$ReaderListener;

import java.util.List;

public final class EPubLoader extends BackgroundTask2 {

    public final EpubPagerView view;
    public final int lastPage;
    public final ReaderPageTracker loadedListener;
    public final ReaderPageTracker errorListener;

    /**
     * Holds the depth of the last chapter that received a prefix. It persists across the recursive
     * addChapters calls, so only a change of depth produces a numbered, indented prefix.
     */
    public int lastLevel = -1;

    public EPubLoader(EpubPagerView view, int lastPage, ReaderPageTracker loadedListener, ReaderPageTracker errorListener) {
        this.view = view;
        this.lastPage = lastPage;
        this.loadedListener = loadedListener;
        this.errorListener = errorListener;
    }

    @Override
    public final Object doInBackground(Object... params) {
        try {
            if (view.isEpub) {
                // Without direct file access the book is copied to a per-book cache path. If the
                // copy fails, the original entry is kept and read instead.
                if (!DeviceInfo.hasDirectFileAccess()) {
                    // copy the book into the cache and read it from there
                    String optim_path = StringUtils2.joinPath(AppUtils2.getCacheDirFor(AppUtils4.appContext).getPath(), "epub/" + view.book.cacheName());
                    if (AppUtils3.copyFile(view.book.path, optim_path, null, null, false, false)) {
                        view.book = PathUtils.getEntryForPath(optim_path);
                    }
                }

                // When chapters is null the chapter list stays empty, but loading still counts as
                // a success.
                view.resourceLoader = FolderIndex.load(view.book, 2, 0, 0);

                if (view.resourceLoader != null && view.resourceLoader.chapters != null) {
                    addChapters(0, view.resourceLoader.chapters);
                }
            } else {
                // touchListenerEnabled picks the route. When it is off, a text stream is paginated
                // for the oriented screen size and the primary text size. When it is on, the book
                // is listed and one entry is added per section.
                if (!view.touchListenerEnabled) {
                    Point point = DisplayUtils.getOrientedSize();
                    java.io.InputStream inputStream = view.book.openStream(0L);
                    view.layoutInfo = new TextPaginator(inputStream, point.x, point.y, DisplayUtils.primaryTextSize);
                } else {
                    view.bookInfo = new ArchiveProvider2(view.book);
                    view.bookInfo.list(view.book.path, null);
                    // A null book gives a page count of 0, so no entries are added.
                    if (view.bookInfo != null)
                        addPages(view.bookInfo.book != null ? view.bookInfo.book.sections.size() : 0);
                }
            }
        } catch (Throwable e) {
            AppLogger.errorTagged("EPubView", StringUtils2.errorMessage(e));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public final void onPostExecute(Object result) {
        if ((Boolean) result) {
            view.addPageListener(new PageListener(this));
            view.setAdapter(new EpubPagerAdapter(view));
            view.setCurrentPage(false, lastPage);
            view.getPageCount();
            Reader$ReaderListener listener = loadedListener.listener;
            if (listener != null) {
                listener.onLoaded(loadedListener.pageSource);
                // The listener gets a 1-based page number: internal page 0 is reported as 1 of
                // count.
                int page = loadedListener.getCurrentPage();
                int count = loadedListener.getPageCount();
                Reader$ReaderListener current = loadedListener.listener;
                if (current != null) {
                    current.onChanged(page + 1, count);
                }
            }
        } else {
            // The error listener receives a generic exception; the real cause was only logged in
            // doInBackground.
            Exception error = new Exception("error!");
            Reader$ReaderListener listener = errorListener.listener;
            if (listener != null) {
                listener.onError(error);
            }
        }
    }

    /**
     * Walks the table of contents depth first, adding each entry before its children. Indentation
     * comes from the recursion level, at two tabs per level. The numeric prefix is the entry's own
     * depth plus one, and it is added only when that depth differs from lastLevel and level is not
     * 0. For example, a level-1 child at depth 2 after a depth-1 entry gets the title "\t\t3. "
     * plus its summary. An entry at the same depth as the one before gets no number and no indent
     * in its title.
     */
    public final void addChapters(int level, List<ServiceDescriptor> tocList) {
        for (ServiceDescriptor clip : tocList) {
            CharSequence summary = clip.summary;
            CharSequence nav = clip.detail;
            int dpt = clip.level;
            String offset = "";
            for (int i = 0; i < level; i++) {
                offset += "\t\t";
            }

            String pfx = "";
            if (lastLevel != dpt) {
                if (level != 0) {
                    pfx = LocaleHelper.formatPlainNumber(dpt + 1) + ". ";
                }
                pfx = offset + pfx;
                lastLevel = dpt;
            }

            String title = pfx + summary;
            String detail;
            // detail is indented by level, but stays null when the entry has no detail text.
            if (!StringUtils2.isEmpty(nav)) {
                detail = offset + nav;
            } else detail = null;
            view.chapterList.add(new LabeledItem2(title, detail, dpt, clip.key));

            if (clip.items != null)
                addChapters(level + 1, clip.items);
        }
    }

    /**
     * Adds count entries with indexes 0 to count-1. Each title is the matching chapter title, or
     * the 1-based number when the titles run short, or "-" when there is no book. For example,
     * count 3 with two titles gives both titles and then "3".
     */
    public final void addPages(int count) {
        for (int i = 0; i < count; i++) {
            String chapterTitle = "";
            if (view.bookInfo.book != null) {
                chapterTitle += i >= ((List) view.bookInfo.book.chapterTitles).size() ? (i + 1) : ((List) view.bookInfo.book.chapterTitles).get(i);
            } else chapterTitle = "-";
            view.chapterList.add(new LabeledItem2(chapterTitle, null, i, Integer.toString(i)));
        }
    }
}
