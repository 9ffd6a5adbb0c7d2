package libs;

import android.widget.CheckBox;

import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Kind 1: writes the SQLite editor's current query result as CSV into the folder the export
 * dialog shows, as name.csv (numbered when the name is taken), with the typed enclosure and
 * separator; the header line is left out when "ignore column headers" is checked. The new file's
 * path is shown when done.
 */
public final class ColumnSaveTask implements ResultListener {
	public final SQLiteEditorActivity activity;
	public final String name;
	public final ExportQueryState state;
	public final CheckBox ignoreHeaders;
	public final MiEditText enclosedBy;
	public final MiEditText separator;
	public final ChoiceDialog dialog;
	public final byte kind;

	public ColumnSaveTask(SQLiteEditorActivity activity, String name, ExportQueryState state, CheckBox ignoreHeaders,
			MiEditText enclosedBy, MiEditText separator, ChoiceDialog dialog, byte kind) {
		this.activity = activity;
		this.name = name;
		this.state = state;
		this.ignoreHeaders = ignoreHeaders;
		this.enclosedBy = enclosedBy;
		this.separator = separator;
		this.dialog = dialog;
		this.kind = kind;
	}

	@Override
	public final void onResult(ByteProgressListener listener) {
		String folder = dialog.getCurrentPath();
		String path = StringUtils2.joinPath(folder, name + ".csv");
		for (int i = 1; EncryptionChecker.get(path).exists(path); i++) {
			path = StringUtils2.joinPath(folder, name + " (" + i + ").csv");
		}
		OutputStreamWriter writer = null;
		try {
			OutputStream out = EncryptionChecker.get(path).openOutput(0L, path);
			writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
			SQLiteEditorActivity.writeRows(writer, state, ignoreHeaders == null || !ignoreHeaders.isChecked(),
					enclosedBy.getText().toString(), separator.getText().toString());
			writer.flush();
			ToastUtils.show(path);
		} catch (Throwable e) {
			AppLogger.errorTagged("SQLiteAct", StringUtils2.stackTrace(e));
			ToastUtils.show(R.string.failed);
		} finally {
			IoUtils.closeQuietly(writer);
		}
	}
}
