/*
 * Mutable holder for a cursor query's text, name, value, size and position.
 */
package libs;

import android.database.Cursor;

public final class QueryState {
	public Cursor cursor;
	public java.lang.String name = "";
	public java.lang.String value;
	public java.lang.String query;
	public int size;
	public int position;
}
