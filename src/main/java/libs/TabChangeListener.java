package libs;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.widgets.MiPager;
import com.fenbemex.widgets.MiTabBar;

/**
 * Keeps the browser's tab bar on the page the pager moved to: the tab at that position becomes
 * the current, marked tab.
 */
public final class TabChangeListener {

    public final BrowseActivity activity;

    public TabChangeListener(BrowseActivity activity) {
        this.activity = activity;
    }

    public final void selectTab(int page) {
        MiTabBar bar = this.activity.tabBar;
        if (bar != null) {
            bar.setTabIndex(page);
        }
    }

    /** A tab tapped or swiped to moves the pager to its page, and the screen shows that tab's folder. */
    public final void onTabSelected(int page) {
        MiPager pager = this.activity.pager;
        if (pager != null) {
            this.activity.drawer.selectPage(true, page);
            selectTab(page);
        }
    }
}
