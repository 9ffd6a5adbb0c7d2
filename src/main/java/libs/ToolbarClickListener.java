package libs;

import android.view.View;
import android.widget.EditText;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;

import java.util.ArrayList;

/**
 * Top-bar clicks. Kind 0 on the browser is the tab bar's menu button, which opens the page menu.
 * Kind 0 on the SQLite editor dispatches its bar buttons: the overflow menu (items run by the
 * activity's menu listener), insert row, commit, the WHERE filter and the table list; any other
 * view is the bar's back button. Kind 1 applies the filter typed in the filter dialog.
 */
public final class ToolbarClickListener implements View.OnClickListener {
	public final Object target;
	public final byte kind;
	public final BaseDialog dialog;
	public final EditText input;

	public ToolbarClickListener(Object target, byte kind) {
		this(target, null, null, kind);
	}

	public ToolbarClickListener(Object target, BaseDialog dialog, EditText input, byte kind) {
		this.target = target;
		this.dialog = dialog;
		this.input = input;
		this.kind = kind;
	}

	@Override
	public void onClick(View view) {
		if (this.target instanceof BrowseActivity) {
			((BrowseActivity) this.target).showPageMenu(view);
			return;
		}
		SQLiteEditorActivity activity = (SQLiteEditorActivity) this.target;
		if (this.kind == 1) {
			// An empty filter shows the whole table again.
			String filter = ("" + this.input.getText()).trim();
			activity.loadTable(StringUtils2.isEmpty(filter) ? null : filter, activity.queryState.position, activity.queryState.value);
			this.dialog.dismiss();
			return;
		}
		int id = view.getId();
		if (id == R.id.overflow) {
			ArrayList items = AppUtils3.loadMenu(activity, R.menu.sqlite_menu);
			activity.popup.setAdapter(new MenuItemAdapter(activity, items, Dimens2.popup_item_height, 0));
			activity.popup.setItemClickListener(activity.longClickListener);
			activity.popup.show(view);
		} else if (id == R.id.insert) {
			activity.showRowDialog(null, 0, 0, 0);
		} else if (id == R.id.commit_changes) {
			activity.confirmCommit(false);
		} else if (id == R.id.filter) {
			// The filter is the text after the table in SELECT * FROM table, e.g. WHERE id > 5.
			MessageDialog filterDialog = new MessageDialog(activity, LocaleHelper.getString(R.string.filter), null, 0);
			EditText filterText = filterDialog.addInput(R.string.filter, LocaleHelper.getString(R.string.filter), true, 1, activity.queryState.name, null, null, -1, -1, true, -1, null, false, false);
			filterDialog.okListener = new ToolbarClickListener(activity, filterDialog, filterText, (byte) 1);
			filterDialog.dismissOnOk = false;
			filterDialog.setPositiveButton(R.string.ok);
			filterDialog.show();
		} else if (id == R.id.navigation) {
			if (activity.tableNames == null) {
				return;
			}
			// The table list ends with a "new table" row (ListItemClickListener2), so an empty
			// database can get its first table too.
			ArrayList entries = new ArrayList();
			for (int i = 0; i < activity.tableNames.size(); i++) {
				entries.add(new ListEntry(i, activity.tableNames.get(i)));
			}
			entries.add(new ListEntry(entries.size(), LocaleHelper.getString(R.string.new_table)));
			activity.popup.setAdapter(new MenuItemAdapter(activity, entries, Dimens2.popup_item_height, 0));
			activity.popup.setItemClickListener(new ListItemClickListener2(activity, (byte) 1));
			activity.popup.show(view);
		} else {
			activity.onBackPressed();
		}
	}
}
