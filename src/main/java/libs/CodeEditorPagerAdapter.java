/*
 * Supplies the pages of a MiViewPager from a list of CodeEditorView instances, where each position
 * indexes the list directly. The page width fraction 1/pageWidthDivisor is reported to the pager
 * and also written into each view's PagerLayoutParams weight when the view is attached.
 */
package libs;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.widgets.MiViewPager;

import java.util.ArrayList;

public final class CodeEditorPagerAdapter extends ViewPagerAdapter {

    public final CodeEditorActivity activity;
    public final ArrayList<CodeEditorView> views = new ArrayList<>();
    public int selectedIndex = -1;
    /**
     * Page width becomes 1/divisor, so 1 gives full-width pages and 2 gives pages half the pager's
     * width.
     */
    public int pageWidthDivisor;

    public CodeEditorPagerAdapter(CodeEditorActivity activity) {
        this.pageWidthDivisor = 1;
        this.activity = activity;
        
        if (activity.multiPane && activity.landscape && views.size() > 1) {
            pageWidthDivisor = 2;
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition() {
        return -2;
    }

    @Override
    public float getPageWidth() {
        return 1F / pageWidthDivisor;
    }

    @Override
    public java.lang.Object instantiateItem(MiViewPager collection, int position) {
        CodeEditorView view = (position >= 0 && position < views.size()) ? views.get(position) : null;

        PagerLayoutParams lp = (PagerLayoutParams) view.getLayoutParams();
        if (lp != null) {
            // Keeping the weight in step with getPageWidth means a divisor of 2 lays each attached
            // page out with weight 0.5.
            lp.weight = getPageWidth();
        }

        collection.addView(view);
        return view;
    }
}
