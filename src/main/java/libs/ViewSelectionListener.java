/*
 * Tab callbacks that mark activeView selected on selection or reselection and clear previousView's
 * selected state on unselection; both fields start null and are set from outside.
 */
package libs;

import android.view.View;

public final class ViewSelectionListener implements TabSelectionListener {
    public View activeView;
    public View previousView;

    public ViewSelectionListener(ParentView recyclerView) {
    }

    @Override
    public final void onReselected(ActionContext e) {
        onSelected(e);
    }

    @Override
    public final void onUnselected(ActionContext e) {
        if (previousView != null) {
            previousView.setSelected(false);
        }
    }

    @Override
    public final void onSelected(ActionContext e) {
        if (activeView != null) {
            activeView.setSelected(true);
        }
    }
}
