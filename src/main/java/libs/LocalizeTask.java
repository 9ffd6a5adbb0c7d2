/*
 * Steps on LocalizeActivity share its fields: resultCursor, translations, defaultValues and
 * noBaseValues. The default step builds a new resultCursor off the UI thread and stops early
 * whenever adapterThread.interruptFlag is set. When it finishes, it posts step 1 to uiHandler to
 * bind that cursor and fill the filter bar. Step 0 posts a UiTask2 for the localized file. Its
 * failures are logged and reported by toast.
 */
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
 * Runs one step picked by kind: 0 shares the localized file, 1 binds the cursor to the list, 2 clears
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
		// Created on the first column in step 1. It stays null when the cursor has no columns.
		int[] types = null;
		switch (kind) {
			case 0:
				try {
					FileEntry7 file = activity.localizedFile();
					if (file != null) {
						activity.uiHandler.post(new UiTask2(activity, file, (byte) 2));
					}
				} catch (Throwable e) {
					AppLogger.error("LocalizeAct", StringUtils2.stackTrace(e));
					ToastUtils.show(R.string.failed);
				}
				break;

			case 1: {
				MatrixCursor cursor = activity.resultCursor;
				try {
					int count = cursor.getCount();
					activity.subtitleView.setText(String.valueOf(count));
					// The previous adapter's cursor is closed before a new adapter replaces it.
					LocalizeAdapter oldAdapter = (LocalizeAdapter) activity.gridView.getAdapter();
					if (oldAdapter != null) {
						IoUtils.closeQuietly(oldAdapter.cursor);
					}
					int columnCount = cursor.getColumnCount();
					ViewGroup group = new LinearLayout(activity);
					cursor.moveToFirst();
					ArrayList columns = null;
					int row = 0;
					// The row index and cursor position start again at the first row for each
					// column. If every row is null in a column, its type stays 0.
					for (int column = 0; column < columnCount; column++) {
						row = 0;
						cursor.moveToFirst();
						// look for the first row that has a non-null value in this column
						int type = 0;
						// Example: if rows 0 and 1 are null in this column and row 2 is not, the
						// loop stops with row 2's type. The last row is still checked before
						// moveToNext fails.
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
						columns.add(column, new CaseInsensitiveString(columnName));
						TextView view = activity.createCell(column);
						view.setGravity(17);
						group.addView(view);
					}
					cursor.moveToFirst();
					LocalizeAdapter adapter = new LocalizeAdapter(activity, cursor);
					adapter.factory = new LocalizeItemListener(activity);
					activity.gridView.setAdapter(adapter);
					adapter.refresh();
					activity.filterBar.setItems(columns, types, activity.noBaseValues);
				} finally {
					// Stops the refresh indicator even if binding throws.
					activity.refreshLayout.setRefreshing(false);
				}
				break;
			}

			case 2:
				activity.gridView.setAdapter(null);
				break;

			case 3:
				activity.titleView.setText(LocalizeActivity.currentResource.file.getDisplayName());
				activity.subtitleView.setText("\u2026");
				break;

			case 4:
				activity.refreshAdapter();
				break;

			default: {
				// Example: "pt-rBR" becomes "PT-BR".
				String language = activity.localeCode.replace("-r", "-").toUpperCase(Locale.ENGLISH);
				// Headers are KEY and the language when noBaseValues is set. Otherwise they are
				// "Q" for resource kind 2, an empty name when hideFirstColumn is set or "KEY",
				// followed by "EN" and the language.
				String[] columnNames = activity.noBaseValues ? new String[]{"KEY", language}
						: new String[]{LocalizeActivity.currentResource.kind == 2 ? "Q"
						: !LocalizeActivity.hideFirstColumn ? "KEY" : "", "EN", language};
				// The previous cursor is closed before it is replaced, so step 1 must not still be
				// reading it.
				MatrixCursor oldCursor = activity.resultCursor;
				if (oldCursor != null) {
					IoUtils.closeQuietly(oldCursor);
				}
				activity.resultCursor = new MatrixCursor(columnNames, activity.translations.size());
				Map strings;
				if (activity.noBaseValues) {
					strings = activity.defaultValues;
				} else {
					strings = activity.translations;
				}
				StringBuilder builder = new StringBuilder();
				// The query is lower-cased in the root locale and matched as a substring against
				// lower-cased keys and values.
				String query = ViewUtils.textOf(activity.filterInput, builder, "").toLowerCase(Locale.ROOT);
				ArrayList list = new ArrayList<>();
				ArrayList list1 = new ArrayList<>();
				if (!StringUtils2.isEmpty(query)) {
					for (Map.Entry entry : (Set<Map.Entry>) strings.entrySet()) {
						String key = (String) entry.getKey();
						String value = (String) entry.getValue();
						// Returning here leaves the new cursor partly filled and posts no bind
						// step.
						if (activity.adapterThread.interruptFlag) {
							return;
						}
						if (!value.toLowerCase(Locale.ROOT).contains(query) && !key.toLowerCase(Locale.ROOT).contains(query)) {
							continue;
						}
						activity.sortKey(list1, list, key);
					}
					if (!activity.noBaseValues) {
						// also match on translated values of keys that exist in the source strings
						for (Map.Entry entry : (Set<Map.Entry>) activity.defaultValues.entrySet()) {
							String key = (String) entry.getKey();
							String value = (String) entry.getValue();
							if (activity.adapterThread.interruptFlag) {
								return;
							}
							// Matches on defaultValues text, but only for keys that also have a
							// translation.
							if (value.toLowerCase(Locale.ROOT).contains(query) && activity.translations.get(key) != null) {
								activity.sortKey(list1, list, key);
							}
						}
					}
				} else {
					// An empty query keeps every key of the chosen map.
					for (Map.Entry entry : (Set<Map.Entry>) strings.entrySet()) {
						activity.sortKey(list1, list, (String) entry.getKey());
					}
				}
				// Each list is sorted on its own, then list1 is appended, so every key in list
				// comes before those in list1.
				Collections.sort(list);
				Collections.sort(list1);
				list.addAll(list1);
				synchronized (activity.defaultValues) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						String key = (String) list.get(i);
						if (activity.adapterThread.interruptFlag) {
							return;
						}
						// Each row holds the key and its value from strings; with base values, the
						// defaultValues entry follows.
						activity.resultCursor.addRow(activity.noBaseValues ? new Object[]{key, strings.get(key)}
								: new Object[]{key, strings.get(key), activity.defaultValues.get(key)});
					}
				}
				// The bind step is queued for the UI thread before the builder thread is
				// interrupted.
				activity.uiHandler.post(new LocalizeTask(activity, (byte) 1));
				activity.adapterThread.interrupt();
				break;
			}
		}
	}
}
