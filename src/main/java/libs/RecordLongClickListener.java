/*
 * Turns a long press on a row into a vibration and an onClickAction call carrying the itemId of
 * that row's ListEntry.
 */
package libs;

import android.widget.AdapterView;

import java.util.ArrayList;

public final class RecordLongClickListener implements AdapterView.OnItemLongClickListener {

    public final ActionBarController owner;
    public final ArrayList items;

    public RecordLongClickListener(ActionBarController controller, ArrayList list) {
        owner = controller;
        items = list;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, android.view.View view, int position, long id) {
        ViewUtils.vibrate(30);
        owner.onClickAction(((ListEntry) items.get(position)).itemId, null, true);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
