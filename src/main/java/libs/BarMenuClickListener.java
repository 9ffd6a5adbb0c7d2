package libs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click in the action bar's tasks popup (kind 0: the row's id and data go to onTaskItemClick) or
 * in its path popup (kind 1: the crumb's {path, type, filter} data is opened in the grid, with the
 * type or the filter text added to the path as the breadcrumb bar does).
 */
public final class BarMenuClickListener implements AdapterView.OnItemClickListener {
	public final ActionBarController controller;
	public final BrowseGridView grid;
	public final byte kind;

	public BarMenuClickListener(ActionBarController controller, BrowseGridView grid, byte kind) {
		this.controller = controller;
		this.grid = grid;
		this.kind = kind;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListEntry entry = (ListEntry) parent.getAdapter().getItem(position);
		if (entry == null) {
			return;
		}
		if (kind == 0) {
			controller.onTaskItemClick(grid, entry.itemId, entry.data);
			return;
		}
		BrowseDrawerController host = controller.activityHost;
		host.activity.popup.dismiss();
		String path = (String) entry.getDataAt(0);
		if (path == null) {
			return;
		}
		Long type = (Long) entry.getDataAt(1);
		String filter = (String) entry.getDataAt(2);
		if (type != null && type != 0L) {
			path = path + "?type=" + type;
		} else if (!StringUtils2.isEmpty(filter)) {
			path = StringUtil.concat(path.concat(path.lastIndexOf("/?text=") > 0 ? "&" : "?"), "text=", filter, "&mode=2");
		}
		host.openPath(grid, path);
	}
}
