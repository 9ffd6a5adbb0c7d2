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
        // On drag start the tab's original index is saved in Five, the tab is hidden and Six is
        // cleared.
        if (action == 1) {
            MiTabBar miTabBar = this.tabBar;
            miTabBar.Five = miTabBar.Nu.indexOfChild(view2);
            view2.setVisibility(4);
            this.tabBar.Six = false;
            this.tabBar.Nine = view2;
            return true;
        } else if (action != 2) {
            // Drop and exit both stop auto-scrolling by zeroing Seven and removing the pending
            // Zero callback.
            if (action == 3) {
                MiTabBar miTabBar2 = this.tabBar;
                miTabBar2.Seven = 0;
                miTabBar2.Four.removeCallbacks(miTabBar2.Zero);
                this.tabBar.Nine = null;
                return true;
            } else if (action != 4) {
                if (action != 6) {
                    return false;
                }
                MiTabBar miTabBar3 = this.tabBar;
                miTabBar3.Seven = 0;
                miTabBar3.Four.removeCallbacks(miTabBar3.Zero);
                return true;
            } else {
                // On drag end the tab is shown again. The reorder listener fires only if Six is
                // set and both indexes are known and differ. Five is then reset to -1.
                MiTabBar miTabBar4 = this.tabBar;
                miTabBar4.Seven = 0;
                miTabBar4.Four.removeCallbacks(miTabBar4.Zero);
                this.tabBar.Nine = null;
                view2.setVisibility(0);
                int indexOfChild = this.tabBar.Nu.indexOfChild(view2);
                MiTabBar miTabBar5 = this.tabBar;
                if (miTabBar5.Six) {
                    int i = miTabBar5.Five;
                    if (!(i == -1 || indexOfChild == -1 || i == indexOfChild)) {
                        TabReorderListener listener = miTabBar5.Omicron;
                        if (listener != null) {
                            listener.owner.Raw(i, indexOfChild, false);
                        }
                    }
                }
                MiTabBar miTabBar6 = this.tabBar;
                miTabBar6.Five = -1;
                miTabBar6.Six = false;
                return true;
            }
        } else if (view != this.tabBar.Nu) {
            return true;
        } else {
            float x = dragEvent.getX();
            MiTabBar miTabBar7 = this.tabBar;
            miTabBar7.Eight = x;
            int scrollX = miTabBar7.Lambda.getScrollX();
            int width = this.tabBar.Lambda.getWidth();
            // The edge zone is five times size10 wide at each visible edge. Seven picks the scroll
            // direction, and Zero is removed before it is re-posted so only one stays pending.
            int i2 = Dimens.size10 * 5;
            MiTabBar miTabBar8 = this.tabBar;
            if (x < ((float) (scrollX + i2))) {
                miTabBar8.Seven = -1;
            } else if (x > ((float) ((scrollX + width) - i2))) {
                miTabBar8.Seven = 1;
            } else {
                miTabBar8.Seven = 0;
            }
            MiTabBar miTabBar9 = this.tabBar;
            int i3 = miTabBar9.Seven;
            if (i3 != 0) {
                miTabBar9.Four.removeCallbacks(miTabBar9.Zero);
                MiTabBar miTabBar10 = this.tabBar;
                miTabBar10.Four.post(miTabBar10.Zero);
            } else {
                miTabBar9.Four.removeCallbacks(miTabBar9.Zero);
            }
            this.tabBar.reorderByDrop(x, view2);
            return true;
        }
    }
}
