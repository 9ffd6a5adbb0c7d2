package libs;

import android.database.DataSetObserver;

import com.fenbemex.widgets.MiViewPager;

/**
 * Watches an adapter or cursor and passes its changes on to the owner named by kind: 0 a popup
 * list, 1 a view pager, 3 the SQLite editor's row adapter.
 */
public final class CursorObserver extends DataSetObserver {
    public final Object owner;
    public final byte kind;

    public CursorObserver(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onChanged() {
        switch (kind) {
            case 0: {
                // A showing popup is laid out again for its new items.
                PopupHolder popup = (PopupHolder) owner;
                if (popup.popupWindow.isShowing()) {
                    popup.popupWindow.update();
                }
                break;
            }
            case 1:
                ((MiViewPager) owner).dataSetChanged();
                break;
            case 3: {
                SqlRowAdapter adapter = (SqlRowAdapter) owner;
                adapter.cursorValid = true;
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onInvalidated() {
        switch (kind) {
            case 0:
                ((PopupHolder) owner).popupWindow.dismiss();
                break;
            case 1:
                ((MiViewPager) owner).dataSetChanged();
                break;
            case 3: {
                // The cursor can't be read any more: the list shows no rows until it is requeried.
                SqlRowAdapter adapter = (SqlRowAdapter) owner;
                adapter.cursorValid = false;
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }
}
