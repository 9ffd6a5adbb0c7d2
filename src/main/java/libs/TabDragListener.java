package libs;

import android.view.DragEvent;
import android.view.View;

import com.fenbemex.widgets.MiTabBar;

/**
 * Drag handler for tab reordering. Drags whose local state is not a TabView are refused.
 */
public final class TabDragListener implements View.OnDragListener {
    public final MiTabBar tabBar;

    public TabDragListener(MiTabBar miTabBar) {
        this.tabBar = miTabBar;
    }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        int action = dragEvent.getAction();
        Object localState = dragEvent.getLocalState();
        if (!(localState instanceof TabView)) {
            return false;
        }
        View view2 = (View) localState;
        // On drag start the tab's original index is saved in pendingIndex, the tab is hidden and
        // tabsReordered is cleared.
        if (action == 1) {
            MiTabBar miTabBar = this.tabBar;
            miTabBar.pendingIndex = miTabBar.tabContainer.indexOfChild(view2);
            view2.setVisibility(4);
            this.tabBar.tabsReordered = false;
            this.tabBar.dragTarget = view2;
            return true;
        } else if (action != 2) {
            // Drop and exit both stop auto-scrolling by zeroing autoScrollDirection and removing
            // the pending actionRunnable callback.
            if (action == 3) {
                MiTabBar miTabBar2 = this.tabBar;
                miTabBar2.autoScrollDirection = 0;
                miTabBar2.scrollHandler.removeCallbacks(miTabBar2.actionRunnable);
                this.tabBar.dragTarget = null;
                return true;
            } else if (action != 4) {
                if (action != 6) {
                    return false;
                }
                MiTabBar miTabBar3 = this.tabBar;
                miTabBar3.autoScrollDirection = 0;
                miTabBar3.scrollHandler.removeCallbacks(miTabBar3.actionRunnable);
                return true;
            } else {
                // On drag end the tab is shown again. The reorder listener fires only if tabsReordered
                // is set and both indexes are known and differ. pendingIndex is then reset to -1.
                MiTabBar miTabBar4 = this.tabBar;
                miTabBar4.autoScrollDirection = 0;
                miTabBar4.scrollHandler.removeCallbacks(miTabBar4.actionRunnable);
                this.tabBar.dragTarget = null;
                view2.setVisibility(0);
                int indexOfChild = this.tabBar.tabContainer.indexOfChild(view2);
                MiTabBar miTabBar5 = this.tabBar;
                if (miTabBar5.tabsReordered) {
                    int i = miTabBar5.pendingIndex;
                    if (!(i == -1 || indexOfChild == -1 || i == indexOfChild)) {
                        TabChangeListener listener = miTabBar5.tabListener;
                        if (listener != null) {
                            listener.activity.moveTab(i, indexOfChild, false);
                        }
                    }
                }
                MiTabBar miTabBar6 = this.tabBar;
                miTabBar6.pendingIndex = -1;
                miTabBar6.tabsReordered = false;
                return true;
            }
        } else if (view != this.tabBar.tabContainer) {
            return true;
        } else {
            float x = dragEvent.getX();
            MiTabBar miTabBar7 = this.tabBar;
            miTabBar7.dragX = x;
            int scrollX = miTabBar7.tabScroller.getScrollX();
            int width = this.tabBar.tabScroller.getWidth();
            // The edge zone is five times size10 wide at each visible edge. autoScrollDirection picks
            // the scroll direction, and actionRunnable is removed before it is re-posted so only one
            // stays pending.
            int i2 = Dimens.size10 * 5;
            MiTabBar miTabBar8 = this.tabBar;
            if (x < ((float) (scrollX + i2))) {
                miTabBar8.autoScrollDirection = -1;
            } else if (x > ((float) ((scrollX + width) - i2))) {
                miTabBar8.autoScrollDirection = 1;
            } else {
                miTabBar8.autoScrollDirection = 0;
            }
            MiTabBar miTabBar9 = this.tabBar;
            int i3 = miTabBar9.autoScrollDirection;
            if (i3 != 0) {
                miTabBar9.scrollHandler.removeCallbacks(miTabBar9.actionRunnable);
                MiTabBar miTabBar10 = this.tabBar;
                miTabBar10.scrollHandler.post(miTabBar10.actionRunnable);
            } else {
                miTabBar9.scrollHandler.removeCallbacks(miTabBar9.actionRunnable);
            }
            this.tabBar.reorderByDrop(x, view2);
            return true;
        }
    }
}
