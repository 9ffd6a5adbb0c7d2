/*
 * Builds one horizontal row of text cells for a table-like list, and sets how a single cell's text
 * is aligned. The constructor inflates the row layout into this frame and styles it. It then fills
 * the row with one cell per column from the activity, but only when the activity's filter bar
 * holds a selection that matches its items and covers every column. applyAlignment is static and
 * works on any TextView already placed in a LinearLayout, so it can be applied to these cells
 * after construction.
 */
package libs;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.activities.LocalizeActivity;

import com.fenbemex.beta.R;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public final class AlignedRowView extends FrameLayout
{
    public final LocalizeActivity activity;
    public final int count;
    public final LinearLayout row;
    public Object[] values;
    /**
     * Cells are kept in column order, so cells.get(i) is the view added to row at position i. The
     * list stays empty when the selection check below fails.
     */
    public final ArrayList cells;
    public final String label;

    public AlignedRowView(LocalizeActivity activity, Context context, int count)
    {
        super(context);
        // The localized string is uppercased with the device's default locale and wrapped in
        // parentheses, once per row.
        this.label = "(" + LocaleHelper.getString(R.string.empty).toUpperCase(Locale.getDefault()) + ")";
        this.activity = activity;
        // Inflating with attachToRoot set to true makes this frame the parent, so findViewById on
        // the next line can reach the row inside it.
        LayoutInflater.from(context).inflate(ResourceIds.sqlite_horizontal_linear_layout, this, true);
        row = (LinearLayout) findViewById(R.id.sqlite_row);
        ViewUtils.applyStyle(row, ThemeUtils.getPopupListItemBackground());
        this.count = count;
        cells = new ArrayList(count);
        TextFilterBar filterBar = activity.filterBar;
        // The selection counts only when selection and items both exist and have equal sizes;
        // otherwise it is treated as absent.
        int[] selected = (filterBar.selection == null || filterBar.items == null
                || filterBar.items.size() != filterBar.selection.length) ? null : filterBar.selection;
        // An absent selection, or one shorter than count, leaves the row with no cells at all
        // rather than a partial set.
        if (selected != null && selected.length >= count)
        {
            for (int i = 0; i < count; i++)
            {
                int kind = selected[i];
                TextView cell = activity.createCell(i);
                cells.add(cell);
                row.addView(cell);
            }
        }
    }

    public static void applyAlignment(TextView textView, boolean centered, boolean setDrawableBounds)
    {
        if (centered)
        {
            // The same gravity is set on the text and on the LinearLayout params, so the text
            // inside the cell and the cell inside the row move together. The cast needs the view
            // to sit in a LinearLayout already.
            textView.setGravity(17);
            ((android.widget.LinearLayout.LayoutParams) textView.getLayoutParams()).gravity = 17;
            Method method = AccessibilityUtils.cachedMethod;
            // setTextAlignment exists only from API 17, so older devices rely on gravity alone.
            if (Build.VERSION.SDK_INT >= 17)
            {
                textView.setTextAlignment(4);
            }
        }
        else
        {
            textView.setGravity(8388611);
            ((android.widget.LinearLayout.LayoutParams) textView.getLayoutParams()).gravity = 8388611;
            Method method = AccessibilityUtils.cachedMethod;
            if (Build.VERSION.SDK_INT >= 17)
            {
                textView.setTextAlignment(5);
            }
            // The extra flag and option calls happen only for cells that are not centered;
            // centered cells ignore setDrawableBounds.
            if (setDrawableBounds)
            {
                AccessibilityUtils.setTextFlag(textView, 1);
                AccessibilityUtils.setTextOption(textView, 1);
            }
        }
    }
}
