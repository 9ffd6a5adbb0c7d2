/*
 * Responds to a tap on a row of an option popup. It reads the tapped row's itemId and both
 * checkbox states, and hides any toast. If the host's adapter has an entry at the stored position,
 * it starts an ItemActionTask for that entry on a thread named "SOG". The popup is dismissed
 * either way.
 */
package libs;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

public final class ItemClickHandler extends AbstractBase {
    public final InfoDialog host;
    public final ArrayList<ListEntry> items;
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final int position;
    public final OptionDialog popup;
    public final int extra;
    public final boolean flag;

    public ItemClickHandler(InfoDialog host, ArrayList<ListEntry> items, CheckBox box1, CheckBox box2, boolean flag, int position, int extra, OptionDialog popup) {
        this.host = host;
        this.items = items;
        this.firstBox = box1;
        this.secondBox = box2;
        this.flag = flag;
        this.position = position;
        this.extra = extra;
        this.popup = popup;
    }

    @Override
    public final void onItemClick(View view, int pos) {
        // pos indexes items, whereas position is the adapter index fixed at construction.
        int itemId = items.get(pos).itemId;
        // A null checkbox counts as unchecked.
        boolean check1 = firstBox != null && firstBox.isChecked();
        boolean check2 = secondBox != null && secondBox.isChecked();
        ToastUtils.hide();
        HashPagerAdapter adapter = host.adapter;
        int currentPos = position;
        FileEntry7 dialogEntry = adapter.getItemAt(currentPos);
        if (dialogEntry != null) {
            new InterruptibleThread(new ItemActionTask(host, check2, flag, itemId, check1, dialogEntry, currentPos, extra), "SOG").start();
        }
        popup.dismiss();
    }
}
