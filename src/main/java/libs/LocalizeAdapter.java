package libs;

import android.database.Cursor;
import android.widget.TextView;

import com.fenbemex.activities.LocalizeActivity;

/**
 * Rows of the localizer's table, read from the activity's result cursor: the key, the reference
 * value and the edited value (or the key and the edited value when there are no reference
 * values). An empty value shows the "(EMPTY)" label in the secondary colour.
 */
public final class LocalizeAdapter extends RecyclerAdapter {
	public final LocalizeActivity activity;
	public final Cursor cursor;
	public LocalizeItemListener factory;
	public AlignedRowView rowView;

	public LocalizeAdapter(LocalizeActivity activity, Cursor cursor) {
		this.activity = activity;
		this.cursor = cursor;
	}

	public final void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public final int getItemCount() {
		return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
	}

	@Override
	public final ViewHolder onCreateViewHolder(ParentView parent) {
		return new ItemViewHolder(this, new AlignedRowView(activity, parent.getContext(), cursor.getColumnCount()));
	}

	@Override
	public final void onBindViewHolder(ViewHolder viewHolder, int position) {
		AlignedRowView row = ((ItemViewHolder) viewHolder).row;
		Object[] values = getRowValues(position);
		row.values = values;
		// Holders are recycled, so the selection of a previous row is cleared.
		row.setSelected(false);
		int count = Math.min(values.length, row.cells.size());
		for (int column = 0; column < count; column++) {
			TextView cell = (TextView) row.cells.get(column);
			String text = values[column] == null ? null : values[column].toString();
			if (StringUtils2.isEmpty(text)) {
				cell.setText(row.label);
				cell.setTextColor(activity.textSecondaryColor);
				AlignedRowView.applyAlignment(cell, true, false);
			} else {
				cell.setText(column == 0 ? activity.formatKey(text) : text);
				cell.setTextColor(activity.textPrimaryColor);
				AlignedRowView.applyAlignment(cell, false, activity.rtlLocale && column == count - 1);
			}
		}
	}

	public final Object[] getRowValues(int position) {
		if (!cursor.moveToPosition(position)) {
			ErrorThrower.throwIllegalState(StringUtils.concatNumber(position, "couldn't move cursor to position "));
		}
		Object[] values = new Object[cursor.getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = cursor.getString(i);
		}
		return values;
	}
}
