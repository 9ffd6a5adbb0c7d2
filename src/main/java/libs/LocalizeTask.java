package libs;

import android.database.MatrixCursor;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.activities.LocalizeActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Runs one step picked by kind: 0 loads the source file, 1 binds the cursor to the list, 2 clears
 * the adapter, 3 shows the title, 4 runs the queued task, and any other value rebuilds the
 * filtered cursor.
 */
public final class LocalizeTask implements Runnable {

	public final byte kind;
	public final LocalizeActivity activity;

	public LocalizeTask(LocalizeActivity act, byte task) {
		kind = task;
		activity = act;
	}

	@Override
	public final void run() {
		int[] types = null;
		switch (kind) {
			case 0:
				try {
					FileEntry file = activity.loadSourceFile();
					if (file != null) {
						activity.handler.post(new LocalizeFileTask(activity, file, (byte) 2));
					}
				} catch (Throwable e) {
					AppLogger.error("LocalizeAct", StringUtils2.stackTrace(e));
					ToastUtils.show(R.string.failed);
				}
				break;

			case 1: {
				MatrixCursor cursor = activity.cursor;
				try {
					int count = cursor.getCount();
					activity.countView.setText(String.valueOf(count));
					LocalizeAdapter oldAdapter = (LocalizeAdapter) activity.listView.getAdapter();
					if (oldAdapter != null) {
						// The previous adapter's cursor is closed before a new adapter replaces
						// it.
						IoUtils.closeCursor(oldAdapter.cursor);
					}
					int columnCount = cursor.getColumnCount();
					ViewGroup group = new LinearLayout(activity);
					cursor.moveToFirst();
					ArrayList columns = null;
					int row = 0;
					// The row index and cursor position carry over from column to column. If every
					// remaining row is null in a column, its type stays 0.
					for (int column = 0; column < columnCount; column++) {
						// look for the first row that has a non-null value in this column
						int type = 0;
						while (type == 0) {
							type = ViewUtils.getColumnType(cursor, row, column);
							if (!cursor.moveToNext()) {
								break;
							}
							row++;
						}
						String columnName = cursor.getColumnName(column);
						if (types == null) {
							types = new int[columnCount];
							columns = new ArrayList<>(columnCount);
						}
						types[column] = type;
						columns.add(column, new ColumnInfo(columnName));
						TextView view = activity.createHeaderView(column);
						view.setGravity(17);
						group.addView(view);
					}
					// Rewinds the cursor so the adapter starts at the first row after the type
					// scan has moved it.
					cursor.moveToFirst();
					LocalizeAdapter adapter = new LocalizeAdapter(activity, cursor);
					adapter.listener = new LocalizeItemListener(activity);
					activity.listView.setAdapter(adapter);
					adapter.refresh();
					activity.columnHeader.setColumns(columns, types, activity.singleColumn);
				} finally {
					// The refresh indicator is cleared even when binding throws.
					activity.refreshLayout.setRefreshing(false);
				}
				break;
			}

			case 2:
				activity.listView.setAdapter(null);
				break;

			case 3:
				activity.titleView.setText(LocalizeActivity.session.file.getLabel());
				activity.countView.setText("\u2026");
				break;

			case 4:
				activity.runQueuedTask();
				break;

			default: {
				// A code such as "pt-rBR" becomes "pt-BR", then "PT-BR" for the header.
				String language = activity.languageCode.replace("-r", "-").toUpperCase(Locale.ENGLISH);
				// Single-column mode shows the key and the target language. Otherwise the first
				// header is "Q" in mode 2, and blank when only values are shown or keys are
				// hidden.
				String[] columnNames = activity.singleColumn ? new String[]{"KEY", language}
						: new String[]{LocalizeActivity.session.mode == 2 ? "Q"
						: !activity.showValuesOnly && !activity.hideKeys ? "KEY" : "", "EN", language};
				MatrixCursor oldCursor = activity.cursor;
				if (oldCursor != null) {
					IoUtils.closeCursor(oldCursor);
				}
				activity.cursor = new MatrixCursor(columnNames, activity.sourceStrings.size());
				Map strings;
				if (activity.singleColumn) {
					strings = activity.targetStrings;
				} else {
					strings = activity.sourceStrings;
				}
				StringBuilder builder = new StringBuilder();
				String query = ViewUtils.textOf(activity.searchField, builder, "").toLowerCase(Locale.ROOT);
				ArrayList list = new ArrayList<>();
				ArrayList list1 = new ArrayList<>();
				if (!StringUtils2.isEmpty(query)) {
					for (Map.Entry entry : (Set<Map.Entry>) strings.entrySet()) {
						String key = (String) entry.getKey();
						String value = (String) entry.getValue();
						// Cancellation returns early, leaving the cursor partly filled and posting
						// nothing.
						if (activity.filterThread.cancelled) {
							return;
						}
						if (!value.toLowerCase(Locale.ROOT).contains(query) && !key.toLowerCase(Locale.ROOT).contains(query)) {
							continue;
						}
						activity.addMatch(list1, list, key);
					}
					if (!activity.singleColumn) {
						// also match on translated values of keys that exist in the source strings
						for (Map.Entry entry : (Set<Map.Entry>) activity.targetStrings.entrySet()) {
							String key = (String) entry.getKey();
							String value = (String) entry.getValue();
							if (activity.filterThread.cancelled) {
								return;
							}
							// Keys that exist only in the target strings are never added.
							if (value.toLowerCase(Locale.ROOT).contains(query) && activity.sourceStrings.get(key) != null) {
								activity.addMatch(list1, list, key);
							}
						}
					}
				} else {
					for (Map.Entry entry : (Set<Map.Entry>) strings.entrySet()) {
						activity.addMatch(list1, list, (String) entry.getKey());
					}
				}
				// Each list is sorted on its own, then list1 is appended, so the entries of list
				// come first.
				Collections.sort(list);
				Collections.sort(list1);
				list.addAll(list1);
				synchronized (activity.targetStrings) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						String key = (String) list.get(i);
						if (activity.filterThread.cancelled) {
							return;
						}
						activity.cursor.addRow(activity.singleColumn ? new Object[]{key, strings.get(key)}
								: new Object[]{key, strings.get(key), activity.targetStrings.get(key)});
					}
				}
				// Binding happens in a kind 1 task posted to the handler.
				activity.handler.post(new LocalizeTask(activity, (byte) 1));
				activity.filterThread.interrupt();
				break;
			}
		}
	}
}
