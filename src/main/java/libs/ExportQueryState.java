package libs;

import android.database.Cursor;

import java.util.List;

/**
 * What the SQLite editor exports (as CSV rows or JSON): the shown query's cursor and its columns
 * (ColumnInfo), in column order.
 */
public final class ExportQueryState {
	public final List columns;
	public final Cursor cursor;
	public final byte kind;

	public ExportQueryState(List columns, Cursor cursor, byte kind) {
		this.columns = columns;
		this.cursor = cursor;
		this.kind = kind;
	}
}
