package libs;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Item clicks of a menu dialog that has a header row: the dialog closes and the chosen entry runs
 * on the grid. The header's own button is served by handler.
 */
public final class HeaderMenuListener implements AdapterView.OnItemClickListener {
    public final BrowseDrawerController controller;
    public final ClickHandler handler;
    public final int titleId;
    public final ArrayList list;
    public final BrowseGridView holder;
    public final OptionDialog dialog;

    public HeaderMenuListener(BrowseDrawerController controller, ClickHandler handler, int titleId, ArrayList list,
            BrowseGridView holder, OptionDialog dialog) {
        this.controller = controller;
        this.handler = handler;
        this.titleId = titleId;
        this.list = list;
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= list.size()) {
            return;
        }
        dialog.dismiss();
        controller.action(holder, (ListEntry) list.get(position));
    }
}
