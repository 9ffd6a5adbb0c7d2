package libs;

import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiTabBar;

import java.util.ArrayList;
import java.util.Iterator;

public final class TabBarClickListener
    implements View.OnClickListener
{
    public final byte action;
    public final MiTabBar tabBar;

    public TabBarClickListener(MiTabBar tabBar, byte action)
    {
        this.action = action;
        this.tabBar = tabBar;
    }

    @Override
    public final void onClick(View view)
    {
        switch (this.action)
        {
        case 0:
        {
            View.OnClickListener listener = this.tabBar.outerClickListener;
            if (listener != null)
                listener.onClick(view);
            return;
        }
        case 1:
        {
            // Like the menu action, this does nothing when there is no tab listener or its
            // activity has no drawer.
            if (this.tabBar.tabListener != null)
            {
                BrowseActivity browseActivity = this.tabBar.tabListener.activity;
                if (browseActivity.drawer != null)
                {
                    String path = browseActivity.getCurrentGrid().getIAdapter().path;
                    String parent = StringUtils2.getParentPath(path);
                    // Both checks ignore case.
                    if ((!"/".equalsIgnoreCase(path)) && (!"content://mix".equalsIgnoreCase(parent)))
                        browseActivity.drawer.openPath(browseActivity.getCurrentGrid(), parent);
                }
            }
            return;
        }
        default:
        {
            if (this.tabBar.tabListener != null)
            {
                BrowseDrawerController drawerController = this.tabBar.tabListener.activity.drawer;
                if (drawerController != null)
                {
                    ActionBarController navigator = drawerController.navigator;
                    // The menu is built for the activity reached through the navigator's host, not
                    // for the tab listener's activity.
                    BrowseDrawerController owner = navigator.activityHost;
                    BrowseActivity browseActivity = owner.activity;
                    // Breadcrumb mode loads its own menu resource in place of the tab menu.
                    ArrayList menuItems = AppUtils3.loadMenu(browseActivity, AppImpl.storage.isBreadcrumb() ? R.menu.breadcrumb_menu : R.menu.tab_menu);
                    BaseFileModel fileModel = browseActivity.getCurrentGrid().getIAdapter();
                    String path = fileModel.path;
                    boolean specialPath = FileUrlCheck.isSpecialPath(path);
                    // True only when the model holds a search result and the path starts with the
                    // prefix FileUrlCheck returns for this constant.
                    boolean inResult = (fileModel.getSearchResult() != null) && (path.startsWith(FileUrlCheck.getPrefix(68719476738L)));
                    // Removing through the iterator lets items be pruned without a
                    // ConcurrentModificationException.
                    Iterator iterator = menuItems.iterator();
                    while (iterator.hasNext())
                    {
                        int itemId = ((ListEntry)iterator.next()).itemId;
                        // Move-kept stays only inside search results and duplicates only outside
                        // them; filter is removed at special paths that can't be filtered.
                        if (itemId == R.id.menu_move_kept)
                        {
                            if (!inResult)
                                iterator.remove();
                            continue;
                        }
                        if (itemId == R.id.menu_duplicates)
                        {
                            if (inResult)
                                iterator.remove();
                            continue;
                        }
                        if ((itemId == R.id.menu_filter) && specialPath && (!FileUrlCheck.canFilter(path)))
                            iterator.remove();
                    }
                    browseActivity.popup.setAdapter(new MenuItemAdapter(browseActivity, menuItems, Dimens2.popup_item_height, 0));
                    // The click listener gets the same pruned list that the adapter shows.
                    browseActivity.popup.setItemClickListener(new TabMenuListener(navigator, menuItems, view, (byte) 0));
                    browseActivity.popup.show(view);
                }
            }
            return;
        }
        }
    }
}
