package libs;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Click in an action bar popup menu (kind 0 tab menu, 1 select menu, 2 main menu, 3 selection
 * menu): the popup closes and the item's id is run by the action bar controller with the view
 * that opened the menu.
 */
public final class TabMenuListener implements AdapterView.OnItemClickListener {
	public final ActionBarController controller;
	public final ArrayList items;
	public final View view;
	public final byte kind;

	public TabMenuListener(ActionBarController controller, ArrayList items, View view, byte kind) {
		this.controller = controller;
		this.items = items;
		this.view = view;
		this.kind = kind;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View clicked, int position, long id) {
		if (position < 0 || position >= items.size()) {
			return;
		}
		controller.activityHost.activity.popup.dismiss();
		controller.onClickAction(((ListEntry) items.get(position)).itemId, view, false);
	}
}
