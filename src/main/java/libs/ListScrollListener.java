/*
 * Scroll listener for one of two targets, chosen by type. For a PopupHolder, it runs the dismiss
 * task when the user starts a touch scroll. For a MiListView, it forwards scroll positions to the
 * fast scroller and copies the scroll state into itemLimit.
 */
package libs;

import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.fenbemex.widgets.MiListView;

public final class ListScrollListener implements AbsListView.OnScrollListener {
    /**
     * Type 0 means target is a PopupHolder; any other type means target is a MiListView.
     */
    public final byte type;
    public final java.lang.Object target;

    public ListScrollListener(java.lang.Object target, byte type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch (type) {
            case 0:
                // Popup lists ignore position changes.
                break;
            default:
                MiListView listView = (MiListView) target;
                FastScroller scroller = listView.fastScroller;
                // The fast scroller may be absent; if so, positions are simply not forwarded.
                if (scroller != null) {
                    scroller.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                }
                break;
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (type) {
            case 0:
                PopupHolder list = (PopupHolder) target;
                DismissTask runnable = list.dismissTask;
                PopupWindow popup = list.popupWindow;
                // State 1 is AbsListView touch scrolling, and input method mode 2 is PopupWindow's
                // not-needed mode, so such popups are not dismissed here.
                if (scrollState == 1) {
                    int inputMethodMode = popup.getInputMethodMode();
                    if (inputMethodMode != 2) {
                        if (popup.getContentView() != null) {
                            // Any pending posted copy is removed first, so the dismiss task runs
                            // once now rather than again later.
                            list.handler.removeCallbacks(runnable);
                            runnable.run();
                        }
                    }
                }
                return;
            default:
                MiListView listView = (MiListView) target;
                // Only one transition is skipped: fling (2) while itemLimit is 0. Every other
                // state is copied, so 1 followed by 2 gives 2, while 0 followed by 2 stays 0.
                if (listView.itemLimit != 0 || scrollState != 2) {
                    listView.itemLimit = scrollState;
                }
        }
    }

    private final void onScrollNoop(AbsListView view, int scrollState, int flags, int param4) {
    }
}
