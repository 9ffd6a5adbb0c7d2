/*
 * Supplies a single-line text cell for each string item in a grid of the hex viewer. A new cell
 * gets a view holder as its tag, the themed colors and the theme typeface. A recycled cell is
 * reused as it is. On every call the text size follows the activity's character width and the text
 * is set.
 */
package libs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.fenbemex.activities.HexViewerActivity;
import com.fenbemex.widgets.MiTextView;

import java.util.ArrayList;

final public class TextGridAdapter extends ArrayAdapter {
	public static final int DEFAULT_ID = 0;
	public final HexViewerActivity activity;

	public TextGridAdapter(HexViewerActivity _act, Context context, ArrayList data) {
		// Passes -1 as the resource id because getView builds every cell itself and inflates no
		// layout.
		super(context, -1, data);
		this.activity = _act;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		final String text = (String) getItem(position);
		GridViewHolder mWrapper;

		if (convertView == null) {
			mWrapper = new GridViewHolder();
			mWrapper.textView = new MiTextView(getContext());
			mWrapper.textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
			mWrapper.textView.setMaxLines(1);
			// the color list is built once and shared by all grid cells
			ColorStateList colors = ThemeUtils.gridTextColors;
			if (colors == null) {
				int primary = ThemeUtils.getColor("TEXT_GRID_PRIMARY", "#000000");
				int inverse = ThemeUtils.getColor("TEXT_GRID_PRIMARY_INVERSE", "#000000");
				colors = ThemeUtils.createColorStates(primary, inverse, inverse, inverse, inverse);
				ThemeUtils.gridTextColors = colors;
			}
			mWrapper.textView.setTextColor(colors);
			mWrapper.textView.setTypeface(ThemeUtils.typeface);
			// The holder stored as the tag is how a recycled convertView gives back its text view
			// below.
			mWrapper.textView.setTag(mWrapper);
			mWrapper.textView.setGravity(Gravity.CENTER_VERTICAL);
			convertView = mWrapper.textView;
		}

		mWrapper = (GridViewHolder) convertView.getTag();
		// getCharWidth is applied as a pixel size; the comparison skips resizing a recycled cell
		// that already has that size.
		if (activity.getCharWidth() != mWrapper.textView.getTextSize()) {
			mWrapper.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getCharWidth());
		}
		mWrapper.textView.setText(text);

		return convertView;
	}

}
