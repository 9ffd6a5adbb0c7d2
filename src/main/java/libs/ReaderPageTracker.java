/*
 * Tracks the reader's pager to report its current page and page count, both 0 while no pager is
 * set, and tears down the web views of its pages when destroyed.
 */
package libs;

import android.graphics.PointF;

import com.fenbemex.addons.Reader$ReaderListener;
import com.fenbemex.widgets.MiViewPager;

public final class ReaderPageTracker implements EmptyMarker3
{
    public final PointF lastTouch;
    public final android.content.Context context;
    /**
     * Stays null until assigned, which both page getters and destroy check before use.
     */
    public EpubPagerView pageSource;
    public Reader$ReaderListener listener;

    public ReaderPageTracker(android.content.Context context)
    {
        this.lastTouch = new PointF();
        this.context = context;
    }

    public final int getCurrentPage()
    {
        // MiViewPager.getCurrentItem() returns the pager's current page
        MiViewPager pager;
        if((pager = (MiViewPager)this.pageSource) != null) {
            return pager.getCurrentItem();
        } else {
            return 0;
        }
    }

    public final int getPageCount()
    {
        return this.pageSource != null?this.pageSource.getPageCount():0;
    }

    /**
     * Stops and destroys the web views of an EPUB or web pager's pages, each removed from its
     * page first.
     */
    public final void destroy()
    {
        EpubPagerView pager = this.pageSource;
        // Pagers that are neither EPUB nor touch-enabled are left alone, as are children without a
        // web view.
        if(pager != null && (pager.isEpub || pager.touchListenerEnabled)) {
            for(int i = 0; i < pager.getChildCount(); ++i) {
                android.view.View child = pager.getChildAt(i);
                if(child instanceof VfsHost && ((VfsHost)child).webView != null) {
                    VfsHost host = (VfsHost)child;
                    host.webView.stopLoading();
                    // Loading stops before the view leaves its host, and it is destroyed only once
                    // detached.
                    host.removeView(host.webView);
                    host.webView.destroy();
                }
            }
        }
    }
}
