package libs;

import android.database.Cursor;

import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;

import java.util.Locale;

/**
 * The SQLite editor's custom query (ClickAction kind 14), run on the waiting thread. A statement
 * that returns rows (SELECT, PRAGMA, WITH, EXPLAIN, VALUES) becomes the editor's base query and
 * its rows are shown in the grid as a table's are; any other statement is executed and the table
 * list is read again. The dialog closes on success; an error is shown and the dialog stays open.
 */
public final class QueryTask implements ResultListener {
	public final SQLiteEditorActivity activity;
	public final String query;
	public final MessageDialog dialog;

	public QueryTask(SQLiteEditorActivity activity, String query, MessageDialog dialog) {
		this.activity = activity;
		this.query = query;
		this.dialog = dialog;
	}

	public static boolean returnsRows(String statement) {
		String head = statement.trim().toLowerCase(Locale.ROOT);
		return head.startsWith("select") || head.startsWith("pragma") || head.startsWith("with")
				|| head.startsWith("explain") || head.startsWith("values");
	}

	@Override
	public final void onResult(ByteProgressListener listener) {
		final String statement = query.trim();
		if (returnsRows(statement)) {
			ConverterPair result = activity.rawQuery(statement);
			if (result.second != null) {
				ToastUtils.show(result.second);
				return;
			}
			IoUtils.closeQuietly((Cursor) result.first);
			activity.baseQuery = statement;
			activity.loadTable(null, -1, null);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
			return;
		}
		final String error = activity.execStatement(statement, null);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					ToastUtils.show(activity, error, 0, false);
					return;
				}
				ToastUtils.show(activity, R.string.done, 0, false);
				dialog.dismiss();
				activity.findTableIndex(null);
				activity.reloadTable();
			}
		});
	}
}
