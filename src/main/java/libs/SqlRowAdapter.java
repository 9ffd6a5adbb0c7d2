package libs;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.fenbemex.activities.SQLiteEditorActivity;

public final class SqlRowAdapter extends RecyclerAdapter {
    public DbFileSource factory;
    public SqliteRowView rowView;
    public final SQLiteEditorActivity activity;
    public final Cursor cursor;
    public boolean cursorValid;

    public SqlRowAdapter(SQLiteEditorActivity activity, Cursor cursor) {
        this.activity = activity;
        this.cursor = cursor;
        // With no cursor, getItemCount reports zero rows and binding throws.
        this.cursorValid = cursor != null;
        if (cursorValid) {
            // the column index is looked up but not kept
            this.cursor.getColumnIndex("_id");
        }
        CursorObserver observer = new CursorObserver(this, (byte) 3);
        if (cursor != null) {
            cursor.registerDataSetObserver(observer);
        }
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        // Both checks are needed; a missing cursor yields zero rows rather than a null
        // dereference.
        if (this.cursorValid && this.cursor != null) {
            count = this.cursor.getCount();
        }
        return count;
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int i) {
        RowHolder holder = (RowHolder) viewHolder;
        if (this.cursorValid) {
            SqliteRowView rowView = holder.itemRow;
            Object[] rowValuesAtIndex = getRowValues(i);
            SQLiteEditorActivity activity = rowView.activity;
            int primaryColor = activity.primaryTextColor;
            int secondaryColor = activity.secondaryTextColor;
            // Values must match the column count the view was built with; otherwise it throws
            // rather than bind a partial row.
            if (rowValuesAtIndex.length == rowView.cellCount) {
                rowView.values = rowValuesAtIndex;
                int length = rowValuesAtIndex.length;
                // Holders are recycled, so the selection from a previous row is cleared.
                rowView.setSelected(false);
                for (int column = 0; column < length; column++) {
                    Object obj = rowView.values[column];
                    TextView textView = (TextView) rowView.cells.get(column);
                    // NULL and empty strings get distinct labels in the secondary color so they
                    // are not confused with real values.
                    if (obj == null) {
                        // 17 is Gravity.CENTER.
                        textView.setGravity(17);
                        textView.setText(rowView.nullLabel);
                        textView.setTextColor(secondaryColor);
                    } else if ((obj instanceof String) && StringUtils2.isEmpty(obj.toString())) {
                        textView.setGravity(17);
                        textView.setText(rowView.emptyLabel);
                        textView.setTextColor(secondaryColor);
                    } else if (obj instanceof byte[]) {
                        // Blobs show only their size; a 1024-byte blob displays as "BLOB\n1024".
                        int length2 = ((byte[]) obj).length;
                        textView.setGravity(17);
                        textView.setText("BLOB\n" + length2);
                        textView.setTextColor(secondaryColor);
                    } else if ((obj instanceof Integer) || (obj instanceof Float) || (obj instanceof Long)) {
                        textView.setGravity(17);
                        textView.setText(obj.toString());
                        textView.setTextColor(primaryColor);
                    } else {
                        // 8388627 is Gravity.START | Gravity.CENTER_VERTICAL, so text is
                        // left-aligned in left-to-right layouts.
                        textView.setGravity(8388627);
                        textView.setText(obj.toString());
                        textView.setTextColor(primaryColor);
                    }
                }
            } else {
                ErrorThrower.throwIllegalArgumentMessage("columnIndexValues count doesn't match columnCount");
            }
            return;
        }
        // Reached only when cursorValid is false.
        ErrorThrower.throwIllegalState("this should only be called when the cursor is valid");
    }

    @Override
    public final ViewHolder onCreateViewHolder(ParentView parent) {
        Context context = parent.getContext();
        // Needs a non-null cursor; the row view's cell count is fixed from its current column
        // count.
        return new RowHolder(this, new SqliteRowView(this.activity, context, this.cursor.getColumnCount()));
    }

    public final Object[] getRowValues(int i) {
        // The cursor must be positioned before reading; a failed move throws with the position.
        if (this.cursor.moveToPosition(i)) {
            return SQLiteEditorActivity.readRow(this.cursor, i);
        }
        ErrorThrower.throwIllegalState(StringUtils.concatNumber(i, "couldn't move cursor to position "));
        return null;
    }
}
