package libs;

import android.view.View;

/**
 * Called for each page of a MiViewPager while it scrolls. position is the page's offset from the
 * current page in page widths: 0 in place, -1 one page to the left, 1 one page to the right.
 */
public interface PageTransformer {
    void transformPage(View page, float position);
}
