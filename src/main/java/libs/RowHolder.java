package libs;

import android.widget.TextView;

/**
 * Holds one row of the SQLite editor's table. Each cell carries its column index as its tag and
 * selects the row when tapped; a long press also opens the row for editing.
 */
public final class RowHolder extends ViewHolder {
    public final SqlRowAdapter adapter;
    public final SqliteRowView itemRow;

    public RowHolder(SqlRowAdapter adapter, SqliteRowView row) {
        super(row);
        this.adapter = adapter;
        this.itemRow = row;
        ViewClickListener clickListener = new ViewClickListener(this, (byte) 4);
        LongClickDispatcher longClickListener = new LongClickDispatcher(this, (byte) 4);
        for (int i = 0; i < row.cells.size(); i++) {
            TextView cell = (TextView) row.cells.get(i);
            cell.setTag(Integer.valueOf(i));
            cell.setOnClickListener(clickListener);
            cell.setOnLongClickListener(longClickListener);
        }
    }

    /** The row's position in the cursor, or -1 once it no longer maps to one. */
    public final int getRowPosition() {
        return getAdapterPosition();
    }
}
