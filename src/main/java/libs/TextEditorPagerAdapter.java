/*
 * Supplies text editor page views to a MiViewPager. Each page view is also its own key object, and
 * each page's width is a share of the pager based on the column count.
 */
package libs;

import android.view.View;
import android.widget.FrameLayout;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiScrollView;
import com.fenbemex.widgets.MiViewPager;

import java.util.ArrayList;

public final class TextEditorPagerAdapter extends ViewPagerAdapter {
    public int selectedIndex = -1;
    public final ArrayList pages = new ArrayList();
    public final TextEditorActivity activity;
    public int columns;

    public TextEditorPagerAdapter(TextEditorActivity textEditorActivity) {
        this.activity = textEditorActivity;
        int i = 2;
        // Field initializers run first, so pages is still empty here and columns always starts at
        // 1. Only a later assignment to columns can make it 2.
        if (!textEditorActivity.multiPane || pages.size() <= 1) {
            i = 1;
        }
        this.columns = i;
    }

    @Override
    public final void destroyItem(MiViewPager miViewPager, int i, Object obj) {
        miViewPager.removeView((FrameLayout) obj);
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final int getItemPosition() {
        return -2;
    }

    @Override
    public final float getPageWidth() {
        // One column gives 1.0 of the pager width and two give 0.5.
        return 1.0f / ((float) columns);
    }

    @Override
    public final Object instantiateItem(MiViewPager miViewPager, int i) {
        MiScrollView miScrollView;
        // Out-of-range positions and null entries return null without touching the pager.
        if (i < 0 || i >= pages.size()) {
            miScrollView = null;
        } else {
            miScrollView = (MiScrollView) pages.get(i);
        }
        if (miScrollView == null) {
            return null;
        }
        // Only existing layout params get the weight. The view itself is returned as the key that
        // isViewFromObject and destroyItem expect.
        if (miScrollView.getLayoutParams() != null) {
            ((PagerLayoutParams) miScrollView.getLayoutParams()).weight = getPageWidth();
        }
        miViewPager.addView(miScrollView);
        return miScrollView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }
}
