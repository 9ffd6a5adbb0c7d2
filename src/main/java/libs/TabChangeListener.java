package libs;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.widgets.MiPager;
import com.fenbemex.widgets.MiTabBar;

/**
 * Keeps the browser's tab bar on the page the pager moved to: the tab at that position becomes
 * the current tab.
 */
public final class TabChangeListener {

    public final BrowseActivity activity;

    public TabChangeListener(BrowseActivity activity) {
        this.activity = activity;
    }

    public final void selectTab(int page) {
        MiTabBar bar = this.activity.tabBar;
        if (bar != null) {
            TabView tab = bar.getTab(page);
            if (tab != null) {
                bar.setCurrentTab(tab);
            }
        }
    }

    /** A tapped tab moves the pager to its page. */
    public final void onTabSelected(int page) {
        MiPager pager = this.activity.pager;
        if (pager != null) {
            pager.setCurrentPage(true, page);
        }
    }
}
