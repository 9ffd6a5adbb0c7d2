package libs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click in the search bar's match-mode popup: the row id (0 contains .. 4 regex) becomes the
 * stored match mode, the box hint follows it, and the current filter text runs again in the new
 * mode.
 */
public final class MatchModeListener implements AdapterView.OnItemClickListener {
	public final ActionBarController controller;
	public final byte kind;

	public MatchModeListener(ActionBarController controller, byte kind) {
		this.controller = controller;
		this.kind = kind;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListEntry entry = (ListEntry) parent.getAdapter().getItem(position);
		controller.activityHost.activity.popup.dismiss();
		if (entry == null) {
			return;
		}
		SearchFlags.setMatchMode(entry.itemId);
		controller.updateFilterHint();
		if (controller.findBox != null) {
			controller.runSearch2(controller.findBox.getText().toString(), entry.itemId, true);
		}
	}
}
