package libs;

import android.widget.CheckBox;

import com.fenbemex.beta.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * InfoDialog's owner or group row was tapped (thread "COG"): the known user ids (RootAccess's id
 * map: the fixed system ids, then the apps' uids) are listed off the UI thread, then a list dialog
 * offers them with two boxes, "also the group" (or "also the owner") and, for a folder,
 * "recursive". Picking an id runs ItemActionTask through ItemClickHandler.
 */
public final class OwnerLoader implements Runnable {
	public final InfoDialog dialog;
	public final boolean owner;
	public final FileEntry7 entry;
	public final int pageIndex;
	public final int viewId;

	public OwnerLoader(InfoDialog dialog, boolean owner, FileEntry7 entry, int pageIndex, int viewId) {
		this.dialog = dialog;
		this.owner = owner;
		this.entry = entry;
		this.pageIndex = pageIndex;
		this.viewId = viewId;
	}

	@Override
	public void run() {
		final ArrayList<ListEntry> items = new ArrayList<>();
		try {
			RootAccess root = RootAccess.getInstance();
			for (Iterator it = root.getIdMap().keySet().iterator(); it.hasNext(); ) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				int id = (Integer) it.next();
				items.add(new ListEntry(id, null, root.getUidName(id), String.valueOf(id)));
			}
		} catch (Throwable e) {
			AppLogger.errorTagged("InfoDialog", StringUtils2.stackTrace(e));
		}
		dialog.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (items.isEmpty()) {
					ToastUtils.show(R.string.failed);
					return;
				}
				OptionDialog popup = new OptionDialog(dialog.activity, LocaleHelper.getString(owner ? R.string.perm_owner : R.string.perm_group), null);
				CheckBox both = popup.addCheckBoxResWithListener(owner ? R.string.perm_group : R.string.perm_owner, false, null);
				CheckBox recursive = entry.isFolder ? popup.addCheckBoxResWithListener(R.string.recursive, false, null) : null;
				popup.setItems(items, new ItemClickHandler(dialog, items, both, recursive, owner, pageIndex, viewId, popup), false);
				popup.show();
			}
		});
	}
}
