/*
 * Restores a grid's scroll position when a dialog closes, unless the dialog was marked for
 * refresh. The mode byte picks the cast for the host: 0 means LocalizeActivity, and any other
 * value means SQLiteEditorActivity. The chosen activity's grid layout manager is then scrolled
 * back to the saved row.
 */
package libs;

import android.content.DialogInterface;

import com.fenbemex.activities.LocalizeActivity;
import com.fenbemex.activities.SQLiteEditorActivity;

public final class DismissRestorer implements DialogInterface.OnDismissListener {

    public final byte mode;
    public final ActivityHost host;
    public final int column, row;
    public final boolean refresh;

    public DismissRestorer(ActivityHost host, boolean refresh, int row, int column, byte mode) {
        this.mode = mode;
        this.host = host;
        this.refresh = refresh;
        this.row = row;
        this.column = column;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 0:
                LocalizeActivity activity = ((LocalizeActivity) host);
                final int data = LocalizeActivity.wideColumnWidth;
                // The saved row is reapplied only when refresh is false, with column passed as the
                // scroll offset. Anything thrown by the scroll is swallowed, so dismissal still
                // completes and the grid stays where it is.
                if (!refresh) {
                    try {
                        activity.gridView.getLayoutManager().scrollToPositionWithOffset(row, column);
                    } catch (Throwable th) {
                    }
                }
                break;
            default:
                SQLiteEditorActivity activity2 = (SQLiteEditorActivity) host;
                final int data2 = SQLiteEditorActivity.MODE_DEFAULT;
                if (!refresh) {
                    try {
                        activity2.dataGrid.getLayoutManager().scrollToPositionWithOffset(row, column);
                    } catch (Throwable th) {
                    }
                }
                break;
        }
    }

}
