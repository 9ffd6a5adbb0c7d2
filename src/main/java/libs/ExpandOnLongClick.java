/*
 * Toggles a collapsible group in a list on long press. The entry's itemId is looked up as a task
 * in the app's registry, and the group is toggled only for a task with no remaining count, action
 * 1 or 2, and not active. Returning true consumes the press, and every other case returns false.
 */
package libs;

import com.fenbemex.AppImpl;

import java.util.ArrayList;

public final class ExpandOnLongClick implements android.widget.AdapterView.OnItemLongClickListener {
	public final ActionBarController owner;
	public final ArrayList items;
	public final MenuItemAdapter adapter;
	public ExpandOnLongClick(ActionBarController owner, ArrayList items, MenuItemAdapter adapter) {
		this.owner = owner;
		this.items = items;
		this.adapter = adapter;
	}
    
	@Override public final boolean onItemLongClick(android.widget.AdapterView parent, android.view.View view, int position, long id) {
		int itemId = ((ListEntry) parent.getAdapter().getItem(position)).itemId;
		this.owner.activityHost.getClass();
		ArchiveJob ti = ((Registry) AppImpl.cacheManager.registry).findTask(itemId);
		if (ti != null) {
			int groupId = ti.id;
			if (ti.remaining <= 0 && (ti.action == 1 || ti.action == 2) && !ti.active) {
				ArrayList col = this.items;
				if (ti.expanded) {
					ti.expanded = false;
					java.util.Iterator it = col.iterator();
					while (it.hasNext()) {
						java.lang.Object[] data = ((ListEntry) it.next()).data;
						if (data != null && data.length > 0 && ((Integer) data[1]).intValue() == groupId) it.remove();
					}
				} else {
					ti.expanded = true;
					// Sub-items are inserted right after the pressed entry, at position + 1.
					col.addAll(position + 1, ActionBarController.buildSubItems(groupId, ti.items));
				}
				this.adapter.notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}
}
