/*
 * Draws a horizontal bar of column headers that re-sorts a table when a header is clicked. A click
 * resets the text and sort state of every header. It then toggles the clicked column's direction
 * and rewrites the shared query's ORDER BY text so that column comes first. Finally it reloads the
 * table through the activity and puts an up or down arrow on the clicked header.
 */
package libs;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.activities.SQLiteEditorActivity;

import java.util.ArrayList;

final public class SortHeaderLayout extends LinearLayout implements OnClickListener {
	public static final int TEXT_CELL_WIDTH = DisplayUtils.size10 * 22;
	public static final int CELL_WIDTH = DisplayUtils.size10 * 10;

	public final int tintColor;

	public SortHeaderLayout(SQLiteEditorActivity act) {
		super(act, null);
		this.tintColor = ThemeUtils.getColor("TEXT_FILTER_BOX", "#000000");

		setOrientation(HORIZONTAL);
		ViewUtils.setBackground(this, ThemeUtils.getBarTools());
	}

	/**
	 * columns is indexed by each SortTag's column value and holds ColumnInfo entries; clicks
	 * reload data only when sortListener is set.
	 */
	public ArrayList columns;
	public DbFileSource sortListener;
	public int[] columnTypes;

	@Override
	public final void onClick(final View v) {
		final SortTag tag = (SortTag) v.getTag();
		// a column sorted ascending switches to descending, anything else sorts ascending
		int ntag = tag.state == 1 ? 2 : 1;

		// Each TextView child must carry a SortTag, and its text goes back to the bare column
		// name, removing any earlier arrow marking.
		for (int i = 0; i < getChildCount(); ++i) {
			final View mv = getChildAt(i);
			if (mv instanceof TextView) {
				((SortTag) mv.getTag()).state = 0;
				int mtag = ((SortTag) mv.getTag()).column;
				((TextView) mv).setText(((ColumnInfo) columns.get(mtag)).name);
			}
		}

		boolean ascending = ntag == 1;

		if (sortListener != null) {
			String column = ((ColumnInfo) columns.get(tag.column)).name;
			SQLiteEditorActivity activity = sortListener.activity;
			QueryState query = activity.queryState;
			String orderBy = query.value;
			// drop any previous ordering on this column before putting it first
			if (!StringUtils2.isEmpty(orderBy)) {
				// Example: for column "age" and orderBy "age DESC, name ASC", the DESC branch
				// strips "age DESC" and the leading ", ", leaving "name ASC". An ascending click
				// then makes "age ASC, name ASC".
				if (orderBy.startsWith(column + " ASC")) {
					orderBy = orderBy.substring((column + " ASC").length());
					if (orderBy.startsWith(", ")) {
						orderBy = orderBy.substring(2);
					}
				} else if (orderBy.startsWith(column + " DESC")) {
					orderBy = orderBy.substring((column + " DESC").length());
					if (orderBy.startsWith(", ")) {
						orderBy = orderBy.substring(2);
					}
				} else if (orderBy.contains(", " + column + " ASC")) {
					orderBy = orderBy.replace(", " + column + " ASC", "");
				} else if (orderBy.contains(", " + column + " DESC")) {
					orderBy = orderBy.replace(", " + column + " DESC", "");
				}
			}
			query.value = StringUtil.builder(column).append(ascending ? " ASC" : " DESC").toString().concat(!StringUtils2.isEmpty(orderBy) ? StringUtil.concat(", ", orderBy) : "");
			activity.loadTable(query.name, query.position, query.value);
		}

		// This is set after the reset loop, so the clicked header keeps its new direction while
		// every other header stays at 0.
		tag.state = (byte) ntag;

		Drawable d = ThemeUtils.getTintedDrawable(ascending ? IconRes.icon_arrow_up : IconRes.icon_arrow_down, tintColor);
		TextView tv = (TextView) v;
		tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		tv.setCompoundDrawablePadding(DisplayUtils.size5);
	}

}
