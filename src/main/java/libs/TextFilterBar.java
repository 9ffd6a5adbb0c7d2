/*
 * Builds a horizontal bar of clickable column headers, one MiTextView for each
 * CaseInsensitiveString item. Header widths come from LocalizeActivity's column widths and the
 * current resource kind. Each header carries a SortTag with its column index and a sort state.
 * Clicking a header first resets every header's state and text. The clicked header then gets state
 * 1, or 2 if it already had 1, so repeated clicks alternate between the two.
 */
package libs;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.activities.LocalizeActivity;
import com.fenbemex.widgets.MiTextView;

import java.lang.Object;
import java.lang.String;
import java.util.ArrayList;
import java.util.List;

public final class TextFilterBar extends LinearLayout implements View.OnClickListener {
	public int[] selection;
	public List items;
	public final int textColor;

	public DispatchFunction listener;

	public TextFilterBar(LocalizeActivity context) {
		super(context, null);
		this.textColor = ThemeUtils.getColor("TEXT_FILTER_BOX", "#000000");
		setOrientation(LinearLayout.HORIZONTAL);
		ViewUtils.setBackground(this, ThemeUtils.getBarTools());
	}

	/**
	 * Replaces all headers. Every input element must be a CaseInsensitiveString, or the cast
	 * throws ClassCastException.
	 */
	public void setItems(final ArrayList input, int[] selection, final boolean hidden) {
		removeAllViews();
		final int x = 0;
		this.selection = selection;
		items = input;
		int i = 0;

		SortTag tag;
		for (Object o : input) {
			final CaseInsensitiveString s = (CaseInsensitiveString) o;
			final MiTextView tv = new MiTextView(getContext());

			int w;
			// Width rules: column 0 gets 0 when hideFirstColumn is set. With kind 2 and hidden
			// false, column 0 gets wideColumnWidth and the others get narrowColumnWidth. When
			// hidden is true or kind is not 2, every visible column gets halfScreenWidth.
			if (i == x && LocalizeActivity.hideFirstColumn) {
				w = 0;
			} else {

				if (i == 0 && !hidden && LocalizeActivity.currentResource.kind == 2) {
					w = LocalizeActivity.wideColumnWidth;
				} else {
					if (hidden || LocalizeActivity.currentResource.kind != 2) {
						w = LocalizeActivity.halfScreenWidth;
					} else {
						w = LocalizeActivity.narrowColumnWidth;
					}
				}
			}

			// The third argument is the LinearLayout weight, 17, applied on top of the fixed
			// width.
			final LayoutParams params = new LayoutParams(w, LayoutParams.MATCH_PARENT, 17);
			tv.setLayoutParams(params);
			tag = new SortTag();
			tag.column = i;
			tag.state = 0;
			tv.setTag(tag);

			tv.setGravity(Gravity.CENTER);
			tv.setMaxLines(1);
			tv.setTextColor(textColor);
			ViewUtils.setEllipsize(tv, TextUtils.TruncateAt.END);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.primaryTextSize);

			tv.setOnClickListener(this);
			tv.setText(s.text);
			addView(tv);
			i++;
		}
	}

	@Override
	public void onClick(View v) {

		final SortTag tag = (SortTag) v.getTag();
		byte state = 1;

		if (tag.state == 1) {
			state = 2;
		}

		View tv;

		// The reset runs before the new state is stored, so the clicked header is also cleared and
		// only then gets its new state at the end.
		for (int i = 0; i < getChildCount(); i++) {
			tv = getChildAt(i);
			if (tv instanceof TextView) {
				((SortTag) tv.getTag()).state = 0;
				// Text is looked up by the tag's column, so items must still match the headers
				// made by the last setItems.
				final int ix = ((SortTag) tv.getTag()).column;
				((TextView) tv).setText(((CaseInsensitiveString) items.get(ix)).text);
			}
		}

		if (listener != null) {
			String tt = ((CaseInsensitiveString) items.get(tag.column)).text;
			listener.getClass();
			int width = LocalizeActivity.wideColumnWidth;
		}

		tag.state = state;
	}

}
