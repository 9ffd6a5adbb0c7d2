/*
 * Builds one row view for the SQLite editor by inflating a horizontal layout and filling it with a
 * fixed number of styled TextView cells. Each cell is added both to the row layout and to the
 * cells list, in the same order. Per-column values from the activity's header layout decide
 * whether a cell takes the narrow or the wide layout params shared by the activity. The
 * constructor also prepares localized labels for null and empty values.
 */
package libs;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.activities.SQLiteEditorActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.Locale;

public final class SqliteRowView extends FrameLayout {
	public java.lang.Object[] values;
	public final SQLiteEditorActivity activity;
	public final ArrayList cells;
	public final int cellCount;
	public final LinearLayout rowLayout;
	public final java.lang.String nullLabel;
	public final java.lang.String emptyLabel;
	
	public SqliteRowView(SQLiteEditorActivity activity, android.content.Context context, int cellCount) {
		super(context);
		// Both labels are localized resource text, upper-cased in the default locale and wrapped
		// in parentheses.
		this.emptyLabel = new StringBuilder().append("(").append(LocaleHelper.getString(R.string.empty).toUpperCase(Locale.getDefault())).append(")").toString();
		this.nullLabel = new StringBuilder().append("(").append(LocaleHelper.getString(R.string._null).toUpperCase(Locale.getDefault())).append(")").toString();
		this.activity = activity;
		LayoutInflater.from(context).inflate(ResourceIds.sqlite_horizontal_linear_layout, this, true);
		this.rowLayout = (LinearLayout) findViewById(R.id.sqlite_row);
		ViewUtils.applyBackground(this.rowLayout, ThemeUtils.getPopupListItemBackground());
		this.cellCount = cellCount;
		this.cells = new ArrayList(this.cellCount);
		int[] columnWidths = null;
		SortHeaderLayout sortHeaderLayout = activity.headerLayout;
		// The header values are used only when both lists exist and have equal lengths; otherwise
		// every cell gets the wide params.
		if (sortHeaderLayout.columnTypes != null && sortHeaderLayout.columns != null && sortHeaderLayout.columns.size() == sortHeaderLayout.columnTypes.length) {
			columnWidths = sortHeaderLayout.columnTypes;
		}
		for (int i = 0; i < cellCount; i++) {
			int width = columnWidths != null ? columnWidths[i] : 0;
			TextView textView = new TextView(activity);
			textView.setTypeface(ThemeUtils.defaultTypeface);
			textView.setMaxLines(3);

			// A value of 3 picks the narrow params, and any other value, or having no header
			// values at all, picks the wide ones.
			textView.setLayoutParams(width == 3
					? activity.narrowCellParams : activity.wideCellParams);
			// Horizontal padding is size10 plus size5 on each side, and vertical padding is
			// size10.
			textView.setPadding(DisplayUtils.size10 + DisplayUtils.size5, DisplayUtils.size10, DisplayUtils.size10 + DisplayUtils.size5, DisplayUtils.size10);

			textView.setTextColor(activity.primaryTextColor);
			ViewUtils.Map(textView, TextUtils.TruncateAt.END);
			// Unit 0 is pixels, so mediumTextSize is applied as a raw pixel size.
			textView.setTextSize(0, DisplayUtils.mediumTextSize);
			
			// Index i in cells is the view for column i, matching its position in the row layout.
			cells.add(textView);
			rowLayout.addView(textView);
		}
	}
}
