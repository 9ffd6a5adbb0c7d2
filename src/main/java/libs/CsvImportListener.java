package libs;

import android.widget.CheckBox;

import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.widgets.MiEditText;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The CSV file picked in the SQLite editor's import dialog: the dialog closes and the rows are
 * imported into the table on a worker thread, with the enclosing and separator characters typed
 * in the dialog (empty fields keep '"' and ',') and the header-row box.
 */
public final class CsvImportListener implements SelectionCallback {
	public final SQLiteEditorActivity activity;
	public final MiEditText enclosedBy;
	public final MiEditText separator;
	public final ChoiceDialog dialog;
	public final String tableName;
	public final CheckBox ignoreHeaders;

	public CsvImportListener(SQLiteEditorActivity activity, MiEditText enclosedBy, MiEditText separator, ChoiceDialog dialog,
			String tableName, CheckBox ignoreHeaders) {
		this.activity = activity;
		this.enclosedBy = enclosedBy;
		this.separator = separator;
		this.dialog = dialog;
		this.tableName = tableName;
		this.ignoreHeaders = ignoreHeaders;
	}

	@Override
	public void onItemsSelected(LinkedHashSet set) {
		Iterator it = set.iterator();
		if (it.hasNext()) {
			startImport((FileEntry7) it.next());
		}
	}

	@Override
	public void onItemSelected(ListEntry item) {
		startImport((FileEntry7) item.getDataAt(0));
	}

	public final void startImport(final FileEntry7 file) {
		final String quote = "" + enclosedBy.getText();
		final String delimiter = "" + separator.getText();
		final boolean hasHeaderRow = ignoreHeaders != null && ignoreHeaders.isChecked();
		dialog.dismiss();
		new InterruptibleThread(new Runnable() {
			@Override
			public void run() {
				InputStream in = null;
				try {
					in = file.openStream(0L);
					activity.importCsv(in, tableName, hasHeaderRow, quote.isEmpty() ? '"' : quote.charAt(0),
							delimiter.isEmpty() ? ',' : delimiter.charAt(0), (InterruptibleThread) Thread.currentThread());
				} catch (Throwable th) {
					AppLogger.errorTagged("SQLiteAct", StringUtils2.stackTrace(th));
				} finally {
					IoUtils.closeQuietly(in);
				}
			}
		}).start();
	}
}
