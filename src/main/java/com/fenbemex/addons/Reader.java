/*
 * Routes document operations for a reader either to built-in classes or to an addon. When enabled
 * is true, each method works directly on a ReaderPageTracker and its EpubPagerView pageSource.
 * Otherwise it passes a method name, parameter types and arguments to invoke. Every addon call
 * catches any Throwable and falls back. findNext logs the failure, getBitmap may draw a
 * placeholder, and the rest return 0, false, null, an empty PointF or an empty list, or do
 * nothing.
 */
package com.fenbemex.addons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;

import com.fenbemex.beta.R;

import java.util.ArrayList;
import java.util.List;

import libs.Addons;
import libs.Addon;
import libs.AddonBase;
import libs.LocaleHelper;
import libs.ColorMath;
import libs.ReaderPageTracker;
import libs.VfsHost;
import libs.EpubPagerView;
import libs.LabeledItem2;
import libs.ImageUtils;
import libs.Logger;
import libs.DeviceInfo;
import libs.StringUtils;

/**
 * Each call goes either to the built-in ReaderPageTracker and PagerView objects (when enabled is set) or,
 * through invoke, to the addon. The reader handle must come from createDocument in the same mode,
 * because the built-in path casts it to ReaderPageTracker.
 */
public class Reader extends AddonBase {

    private final boolean disabled;
    // When set, documents are handled by the built-in implementation instead of the addon
    public boolean enabled;

    public Reader() {
        disabled = false;
    }

    @Override
    public final Addon getInfo() {
        return Addons.pdf;
    }

    @Override
    public final String getClassName() {
        // The addon entry class is the package name of Addons.pdf plus ".Reader".
        return Addons.pdf.packageName + ".Reader";
    }

    public final int getCurrentPage(Object reader) {
        // When enabled is false, this returns 0 without asking the addon. getPageIndex is the
        // variant that asks the addon.
        if (enabled) {
            return ((ReaderPageTracker) reader).getCurrentPage();
        }
        return 0;
    }

    public final void clearMatches(Object reader) {
        if (enabled) {
            ((ReaderPageTracker) reader).pageSource.getWebView().clearMatches();
            return;
        }
        try {
            invoke("clearMatches", new Class[]{Object.class}, new Object[]{reader});
        } catch (Throwable th) {
        }
    }

    public final void findNext(Object reader, boolean next, String query) {
        if (enabled) {
            EpubPagerView pv = ((ReaderPageTracker) reader).pageSource;
            // Searches only the page view currently shown. A null view, or one that is not a
            // VfsHost, makes the call do nothing.
            View v = pv.getPageView(pv.getCurrentItem());
            if (v != null && (v instanceof VfsHost)) {
                ((VfsHost) v).getWebView().findText(query, next);
            }
            return;
        }
        try {
            invoke("findNext", new Class[]{Object.class, Boolean.TYPE, String.class}, new Object[]{reader, Boolean.valueOf(next), query});
        } catch (Throwable ex) {
            // Failures here are logged under the class name rather than silently dropped.
            Logger.error(getClassName(), StringUtils.getMessage(ex));
        }
    }

    /**
     * The addon method takes only the page number, so anchor reaches only the built-in ReaderPageTracker.
     */
    public final void jumpTo(Object reader, int pageNumber, String anchor) {
        if (enabled) {
            ((ReaderPageTracker) reader).pageSource.loadPage(pageNumber, anchor);
            return;
        }
        try {
            invoke("jumpTo", new Class[]{Object.class, Integer.TYPE}, new Object[]{reader, Integer.valueOf(pageNumber)});
        } catch (Throwable e) {
        }
    }

    public final boolean handleBack(Object reader) {
        if (enabled) {
            EpubPagerView pv = ((ReaderPageTracker) reader).pageSource;
            // Back is declined outright for a non-EPUB pager whose touch listener is off, leaving
            // the caller to handle it.
            if (!pv.isEpub && !pv.touchListenerEnabled) {
                return false;
            }
            View v = pv.getPageView(pv.getCurrentItem());
            // Order of handling is web view history inside the current page first, then the
            // pager's page history, then a jump to page 0.
            if (v instanceof VfsHost) {
                VfsHost li = (VfsHost) v;
                if (li.webView != null && li.webView.canGoBack()) {
                    li.getWebView().goBack();
                    return true;
                }
            }
            // Popping the last history entry and going to the new last one steps back one page.
            // For example, history [3, 7, 12] becomes [3, 7] and page 7 is shown.
            if (pv.history.size() > 1) {
                if (pv.history.size() > 1) {
                    pv.history.pop();
                    pv.goToPage(false, pv.history.lastElement().intValue());
                } else if (pv.getCurrentItem() > 0) {
                    pv.goToPage(false, 0);
                }
                return true;
            }
            // With no history left, back on page 0 is declined. On any later page it moves to page
            // 0 and consumes the event.
            if (pv.getCurrentItem() <= 0) {
                return false;
            }
            pv.setCurrentItem(0);
            return true;
        }
        try {
            // The addon method is named onBackPressed. A null or non-Boolean reply fails the cast
            // or unboxing and yields false.
            return ((Boolean) invoke("onBackPressed", new Class[]{Object.class}, new Object[]{reader})).booleanValue();
        } catch (Throwable th) {
            return false;
        }
    }

    public final void destroyDocument(Object reader) {
        // A null handle is ignored on both paths, so callers may pass whatever createDocument
        // returned.
        if (reader == null) {
            return;
        }
        if (enabled) {
            ((ReaderPageTracker) reader).destroy();
            return;
        }
        try {
            invoke("onDestroy", new Class[]{Object.class}, new Object[]{reader});
        } catch (Throwable th) {
        }
    }

    public final int getPageCount(Object reader) {
        if (enabled) {
            return ((ReaderPageTracker) reader).getPageCount();
        }
        try {
            return ((Integer) invoke("getPageCount", new Class[]{Object.class}, new Object[]{reader})).intValue();
        } catch (Throwable th) {
            return 0;
        }
    }

    public final int getPageIndex(Object reader) {
        if (enabled) {
            return ((ReaderPageTracker) reader).getCurrentPage();
        }
        try {
            return ((Integer) invoke("getPageIndex", new Class[]{Object.class}, new Object[]{reader})).intValue();
        } catch (Throwable th) {
            return 0;
        }
    }

    public final PointF getPageSize(Object reader) {
        if (enabled) {
            // Built-in path answers with the tracker's lastTouch field, the same object for every
            // page.
            return ((ReaderPageTracker) reader).lastTouch;
        }
        try {
            return (PointF) invoke("getPageSize", new Class[]{Object.class}, new Object[]{reader});
        } catch (Throwable th) {
            return new PointF();
        }
    }

    public final PointF getPageSizeAt(Object reader, int page) {
        if (enabled) {
            return ((ReaderPageTracker) reader).lastTouch;
        }
        try {
            // Uses the same addon method name as getPageSize, told apart only by the extra int
            // parameter.
            return (PointF) invoke("getPageSize", new Class[]{Object.class, Integer.TYPE}, new Object[]{reader, Integer.valueOf(page)});
        } catch (Throwable th) {
            return new PointF();
        }
    }

    public final Bitmap renderPage(Context c, String filePath, Object page, int width) {
        Bitmap bmp = null;
        // Only the addon path renders. The built-in path returns null.
        if (enabled) {
            return null;
        }
        Object doc = null;
        try {
            // When DeviceInfo reports PdfRenderer support and the pdf addon is not installed,
            // nothing is rendered and null is returned.
            if (DeviceInfo.supportsPdfRenderer() && !Addons.pdf.checkInstalled((PackageInfo) null)) {
                destroyDocument(null);
                return null;
            }
            // The document lives only for this call. It is created, one page is drawn at width by
            // width with flags 0 and no query, and it is destroyed on both success and failure.
            doc = createDocument(c, filePath);
            if (doc != null) {
                bmp = getBitmap(doc, page, 0, width, width, null);
            }
        } catch (Throwable th) {
            destroyDocument(doc);
            return null;
        }
        destroyDocument(doc);
        return bmp;
    }

    public final Bitmap getBitmap(Object reader, Object page, int flags, int width, int height, String query) {
        if (enabled) {
            return null;
        }
        try {
            return (Bitmap) invoke("getBitmap", new Class[]{Object.class, Object.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class}, new Object[]{reader, page, Integer.valueOf(flags), Integer.valueOf(width), Integer.valueOf(height), query});
        } catch (Throwable e) {
            // A failure whose message contains "password" is treated as an encrypted document and
            // drawn as a width by height text icon with the localized encrypted string on #f2f2f2.
            // Any other failure returns null.
            if (StringUtils.getMessage(e).contains("password")) {
                return ImageUtils.createTextIcon(LocaleHelper.getString(R.string.encrypted), Color.parseColor("#f2f2f2"), ColorMath.withAlpha(-16777216, 100), null, 10, width, height);
            }
            return null;
        }
    }

    public final Object createDocument(Context context, String filePath) {
        if (enabled) {
            // The built-in handle is a new ReaderPageTracker built from the context alone;
            // filePath is not passed to it.
            return new ReaderPageTracker(context);
        }
        try {
            return invoke("createDocument", new Class[]{Context.class, String.class}, new Object[]{context, filePath});
        } catch (Throwable th) {
            return null;
        }
    }

    public final List<Object[]> getToc(Object reader) {
        if (enabled) {
            List<LabeledItem2> chapters = ((ReaderPageTracker) reader).pageSource.getChapterList();
            List<Object[]> ret = new ArrayList();
            for (LabeledItem2 chapter : chapters) {
                // Each chapter becomes a four-element array ordered rank (a boxed Integer), label,
                // summary, tag.
                ret.add(new Object[]{Integer.valueOf(chapter.rank), chapter.label, chapter.summary, chapter.tag});
            }
            return ret;
        }
        try {
            return (List) invoke("getToc", new Class[]{Object.class}, new Object[]{reader});
        } catch (Throwable th) {
            // Failures give a new empty list rather than null.
            return new ArrayList();
        }
    }
}
