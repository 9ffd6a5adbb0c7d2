/*
 * Handles the browse drawer's open, close and item-reorder events for a BrowseDrawerController,
 * reading and changing its activity, drawer list, navigator and history state. Opening and closing
 * mirror each other. In fixed-drawer mode both only resync the drawer. Otherwise they toggle the
 * navigator, the activity's drawerOpen flag and the current grid's touch interception together.
 * Reordering rewrites stored positions through AppImpl.zipHelper.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;

public final class BrowseStateListener implements  Marker8, Marker15, OnSelectionListener{
    public final BrowseDrawerController host;
        public BrowseStateListener(BrowseDrawerController browseDrawerController) {
            this.host = browseDrawerController;
        }

        public void onOpened() {
            AppUtils2.announceForAccessibility("Opened");
            BrowseDrawerController browseDrawerController = this.host;
            BrowseActivity browseActivity = browseDrawerController.activity;
            // Focus moves to the drawer list before the fixed-drawer check, so it happens in both
            // modes.
            browseDrawerController.drawerList.requestFocus();
            // In fixed-drawer mode only syncDrawer runs, and the navigator, drawerOpen flag and
            // grid interception are left as they are.
            if (AppImpl.storage.isFixedDrawer()) {
                browseDrawerController.syncDrawer();
                return;
            }
            // onClosed reverses these three changes, so a change here needs a matching change
            // there or the states drift apart.
            browseDrawerController.navigator.setEnabled(false);
            GlobalFlags globalFlags = browseActivity.flags;
            globalFlags.drawerOpen = true;
            browseActivity.getCurrentGrid().interceptTouches = true;
            // The history list is rebuilt only when drawer mode is 1 and historyChanged is set,
            // not on every open.
            if (AppImpl.storage.getDrawerMode() == 1 && browseDrawerController.historyChanged) {
                browseDrawerController.showHistory(browseDrawerController.drawerList);
            }
        }

        /**
         * Unlike onOpened, closing neither moves focus nor touches the history list.
         */
        public void onClosed() {
            AppUtils2.announceForAccessibility("Closed");
            BrowseDrawerController browseDrawerController = this.host;
            BrowseActivity browseActivity = browseDrawerController.activity;
            if (AppImpl.storage.isFixedDrawer()) {
                browseDrawerController.syncDrawer();
                return;
            }
            GlobalFlags globalFlags = browseActivity.flags;
            globalFlags.drawerOpen = false;
            browseActivity.getCurrentGrid().interceptTouches = false;
            browseDrawerController.navigator.setEnabled(true);
        }

        @Override
        public void onItemMoved(ListEntry moved, ListEntry target, ListEntry next, int fromPosition, int toPosition) {
            BrowseDrawerController browseDrawerController = this.host;
            try {
                UriDatabase uriGetter = AppImpl.zipHelper;
                boolean supportsShortcuts = false;
                FileEntry9 movedItem = uriGetter.getEntry(14, (String) (moved.getDataAt(1) != null ? moved.getDataAt(1) : moved.getDataAt(0)));
                FileEntry9 targetItem = AppImpl.zipHelper.getEntry(14, (String) (target.getDataAt(1) != null ? target.getDataAt(1) : target.getDataAt(0)));
                int fromOrder = movedItem.extra;
                int toOrder = targetItem.extra;
                int limitOrder = -1;
                // For a shared moved item, limitOrder bounds the move. It is the next row's stored
                // order, or one less than the last child's order when there is no next row, or -1
                // with neither, and it is kept only when below fromOrder. Example: fromOrder 10
                // with a next row at 7 gives limitOrder 7, while a next row at 12 leaves -1.
                if (movedItem.isShared()) {
                    int boundary;
                    if (next != null) {
                        boundary = AppImpl.zipHelper.getEntry(14, (String) (next.getDataAt(1) != null ? next.getDataAt(1) : next.getDataAt(0))).extra;
                    } else {
                        ArrayList arrayList = moved.children;
                        if (arrayList != null && arrayList.size() > 0) {
                            boundary = ((FileEntry9) arrayList.get(arrayList.size() - 1)).extra - 1;
                        } else {
                            boundary = -1;
                        }
                    }
                    if (boundary < fromOrder) {
                        limitOrder = boundary;
                    }
                }
                AppImpl.zipHelper.movePosition(fromOrder, toOrder, limitOrder);
                // supportsShortcuts is true only from API level 25. There, a move with either
                // position below 5 schedules a refresh with the adapter's current items.
                if (android.os.Build.VERSION.SDK_INT >= 25) {
                    supportsShortcuts = true;
                }
                if (supportsShortcuts && (fromPosition < 5 || toPosition < 5)) {
                    browseDrawerController.scheduleRefresh(browseDrawerController.drawerList.getInputAdapter().items);
                }
            } catch (Throwable th) {
                AppLogger.errorTagged("HUB", StringUtils2.describeMessage(th));
                ToastUtils.show(browseDrawerController.activity, R.string.failed, 0, false);
            }
        }
    }
