package libs;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lays the items of a {@link ParentView} out in rows of spanCount equal columns, top to bottom. An
 * item takes the number of columns its span lookup gives, and one that does not fit in the rest of
 * a row starts the next row. The first shown row and its top edge are kept across layouts, so the
 * list keeps its place when the data or the size change.
 */
public class Cursor2 {

	/**
	 * Gives the number of columns an item takes.
	 */
	public static abstract class SpanSizeLookup {
		public abstract int getPadding(int position);
	}

	public ParentView view;
	public int spanCount = 1;
	public SpanSizeLookup spanSizeLookup;
	/**
	 * First adapter position of the top row and its top edge relative to the top padding.
	 */
	public int anchorPosition;
	public int anchorOffset;
	/**
	 * Start position of each row, or null when it must be worked out again.
	 */
	public int[] rowStarts;
	public int rowCount;
	public int laidOutHeight;
	public int laidOutRows;
	public final Rect insets = new Rect();

	public Cursor2() {
	}

	public Cursor2(ParentView view) {
		this.view = view;
	}

	public final int getSpanCount() {
		return spanCount;
	}

	public final int getColumnCount() {
		return spanCount;
	}

	public final void setSpanCount(int count) {
		count = Math.max(1, count);
		if (count != spanCount) {
			spanCount = count;
			invalidateRows();
		}
	}

	public final void setSpanSizeLookup(SpanSizeLookup lookup) {
		spanSizeLookup = lookup;
		invalidateRows();
	}

	public final int getTopOffset() {
		return view == null ? 0 : view.getPaddingTop();
	}

	public boolean canScrollVertically() {
		return true;
	}

	public boolean canScrollHorizontally() {
		return false;
	}

	public void scrollToPosition(int position) {
		scrollToPositionWithOffset(position, 0);
	}

	public void scrollToPositionWithOffset(int position, int offset) {
		anchorPosition = Math.max(0, position);
		anchorOffset = offset;
		if (view != null) {
			view.requestLayout();
		}
	}

	// Adapter changes (add, remove, update, move) move the row breaks.
	public final void task() {
		invalidateRows();
	}

	public final void run() {
		invalidateRows();
	}

	public final void sync() {
		invalidateRows();
	}

	public final void call() {
		invalidateRows();
	}

	public final void invalidateRows() {
		rowStarts = null;
	}

	public final int spanOf(int position) {
		int span = spanSizeLookup == null ? 1 : spanSizeLookup.getPadding(position);
		return Math.max(1, Math.min(spanCount, span));
	}

	public final void ensureRows(int itemCount) {
		if (rowStarts != null && rowStarts.length > 0 && rowEnd(rowCount - 1) == itemCount) {
			return;
		}
		int[] starts = new int[Math.max(1, itemCount)];
		int rows = 0;
		int used = spanCount;
		for (int position = 0; position < itemCount; position++) {
			int span = spanOf(position);
			if (used + span > spanCount) {
				starts[rows++] = position;
				used = 0;
			}
			used += span;
		}
		rowStarts = starts;
		rowCount = rows;
		rowTotal = itemCount;
	}

	public int rowTotal;

	/** The rows' first positions, counted again when a data change dropped them during a layout pass. */
	private int[] starts() {
		int[] starts = rowStarts;
		if (starts == null) {
			ensureRows(itemCount());
			starts = rowStarts;
		}
		return starts;
	}

	public final int rowEnd(int row) {
		return row + 1 < rowCount ? starts()[row + 1] : rowTotal;
	}

	public final int rowOf(int position) {
		int[] starts = starts();
		int lo = 0;
		int hi = rowCount - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) >>> 1;
			if (starts[mid] <= position) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return lo;
	}

	/**
	 * The column, counted from 0, where position starts in its row.
	 */
	public final int columnOf(int position, int columns) {
		ensureRows(itemCount());
		int column = 0;
		for (int p = starts()[rowOf(position)]; p < position; p++) {
			column += spanOf(p);
		}
		return column % Math.max(1, columns);
	}

	/**
	 * The child showing position, or null when it is not laid out.
	 */
	public final View viewAt(int position) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (ParentView.getPosition(child) == position) {
				return child;
			}
		}
		return null;
	}

	public final int itemCount() {
		return view == null || view.adapter == null ? 0 : view.adapter.getItemCount();
	}

	/**
	 * Lays all items out again from the kept top row.
	 */
	public void onLayoutChildren() {
		ParentView v = view;
		laidOutHeight = 0;
		laidOutRows = 0;
		v.scrapAttached();
		int count = itemCount();
		if (count == 0) {
			anchorPosition = 0;
			anchorOffset = 0;
			v.animator.recycleScrap();
			return;
		}
		ensureRows(count);
		int row = rowOf(Math.min(anchorPosition, count - 1));
		if (row == 0 && anchorOffset > 0) {
			anchorOffset = 0;
		}
		int top = v.getPaddingTop() + anchorOffset;
		int bottom = v.getHeight() - v.getPaddingBottom();
		do {
			top += addRow(row, top, -1);
			row++;
		} while (top < bottom && row < rowCount);
		v.animator.recycleScrap();
		// Fill a gap left at the bottom from above, as far as there is content.
		if (top < bottom) {
			scrollVerticallyBy(top - bottom);
		}
		saveAnchor();
	}

	/**
	 * Scrolls the children by up to dy pixels, adding rows that come in and recycling rows that
	 * go out, and returns the distance scrolled.
	 */
	public int scrollVerticallyBy(int dy) {
		ParentView v = view;
		int count = itemCount();
		if (v.getChildCount() == 0 || dy == 0 || count == 0) {
			return 0;
		}
		ensureRows(count);
		int top = v.getPaddingTop();
		int bottom = v.getHeight() - v.getPaddingBottom();
		int consumed;
		if (dy > 0) {
			int lastRow = rowOf(ParentView.getPosition(v.getChildAt(v.getChildCount() - 1)));
			int lastBottom = rowBottom(v.getChildCount() - 1);
			while (lastBottom - dy < bottom && lastRow + 1 < rowCount) {
				lastRow++;
				lastBottom += addRow(lastRow, lastBottom, -1);
			}
			consumed = Math.max(0, Math.min(dy, lastBottom - bottom));
		} else {
			int firstRow = rowOf(ParentView.getPosition(v.getChildAt(0)));
			int firstTop = rowTop(0);
			while (firstTop - dy > top && firstRow > 0) {
				firstRow--;
				firstTop -= addRow(firstRow, firstTop, 0);
			}
			consumed = Math.min(0, Math.max(dy, firstTop - top));
		}
		if (consumed != 0) {
			for (int i = v.getChildCount() - 1; i >= 0; i--) {
				v.getChildAt(i).offsetTopAndBottom(-consumed);
			}
		}
		recycleOutside(top, bottom);
		saveAnchor();
		return consumed;
	}

	public final int rowTop(int childIndex) {
		View child = view.getChildAt(childIndex);
		LayoutParamsBase lp = (LayoutParamsBase) child.getLayoutParams();
		return child.getTop() - lp.decorInsets.top - lp.topMargin;
	}

	public final int rowBottom(int childIndex) {
		// The row's bottom is the lowest bottom among the children of the last row.
		ParentView v = view;
		int row = rowOf(ParentView.getPosition(v.getChildAt(childIndex)));
		int max = Integer.MIN_VALUE;
		for (int i = childIndex; i >= 0; i--) {
			View child = v.getChildAt(i);
			if (rowOf(ParentView.getPosition(child)) != row) {
				break;
			}
			LayoutParamsBase lp = (LayoutParamsBase) child.getLayoutParams();
			max = Math.max(max, child.getBottom() + lp.decorInsets.bottom + lp.bottomMargin);
		}
		return max;
	}

	/**
	 * Recycles whole rows that lie above top or below bottom, keeping at least one row.
	 */
	public final void recycleOutside(int top, int bottom) {
		ParentView v = view;
		while (v.getChildCount() > 0) {
			int last = v.getChildCount() - 1;
			int firstOfRow = firstOfRow(last);
			if (firstOfRow == 0 || rowTop(firstOfRow) < bottom) {
				break;
			}
			for (int i = last; i >= firstOfRow; i--) {
				v.recycleChildAt(i);
			}
		}
		while (v.getChildCount() > 0) {
			int row = rowOf(ParentView.getPosition(v.getChildAt(0)));
			int lastOfRow = 0;
			while (lastOfRow + 1 < v.getChildCount() && rowOf(ParentView.getPosition(v.getChildAt(lastOfRow + 1))) == row) {
				lastOfRow++;
			}
			if (lastOfRow == v.getChildCount() - 1 || rowBottom(lastOfRow) > top) {
				break;
			}
			for (int i = lastOfRow; i >= 0; i--) {
				v.recycleChildAt(i);
			}
		}
	}

	public final int firstOfRow(int childIndex) {
		ParentView v = view;
		int row = rowOf(ParentView.getPosition(v.getChildAt(childIndex)));
		while (childIndex > 0 && rowOf(ParentView.getPosition(v.getChildAt(childIndex - 1))) == row) {
			childIndex--;
		}
		return childIndex;
	}

	/**
	 * Adds the children of one row with its top at top (or its bottom at top, when adding at
	 * index 0 above the others) and returns the row's height.
	 */
	public final int addRow(int row, int top, int index) {
		ParentView v = view;
		int start = starts()[row];
		int end = rowEnd(row);
		int left = v.getPaddingLeft();
		int width = v.getWidth() - left - v.getPaddingRight();
		int columnWidth = width / spanCount;
		ArrayList<View> children = new ArrayList<>(end - start);
		int height = 0;
		for (int position = start; position < end; position++) {
			View child = v.getViewForPosition(position, index < 0 ? -1 : index + position - start);
			LayoutParamsBase lp = (LayoutParamsBase) child.getLayoutParams();
			Rect decor = v.getItemDecorInsets(child);
			int span = spanOf(position);
			int childWidth = columnWidth * span - decor.left - decor.right - lp.leftMargin - lp.rightMargin;
			int heightSpec = lp.height >= 0
					? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), View.MeasureSpec.EXACTLY), heightSpec);
			height = Math.max(height, child.getMeasuredHeight() + decor.top + decor.bottom + lp.topMargin + lp.bottomMargin);
			children.add(child);
		}
		int rowTop = index < 0 ? top : top - height;
		int column = 0;
		for (int i = 0; i < children.size(); i++) {
			View child = children.get(i);
			LayoutParamsBase lp = (LayoutParamsBase) child.getLayoutParams();
			Rect decor = lp.decorInsets;
			int x = left + column * columnWidth + decor.left + lp.leftMargin;
			int y = rowTop + decor.top + lp.topMargin;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			lp.needsLayout = false;
			column += spanOf(start + i);
		}
		laidOutHeight += height;
		laidOutRows++;
		return height;
	}

	public final void saveAnchor() {
		ParentView v = view;
		if (v.getChildCount() == 0) {
			return;
		}
		anchorPosition = starts()[rowOf(ParentView.getPosition(v.getChildAt(0)))];
		anchorOffset = rowTop(0) - v.getPaddingTop();
	}

	/**
	 * Average height of the rows laid out so far, for the scroll bar.
	 */
	public final int averageRowHeight() {
		return laidOutRows == 0 ? Math.max(1, view.getHeight()) : Math.max(1, laidOutHeight / laidOutRows);
	}

	public int computeVerticalScrollRange() {
		int count = itemCount();
		if (count == 0) {
			return 0;
		}
		ensureRows(count);
		return rowCount * averageRowHeight() + view.getPaddingTop() + view.getPaddingBottom();
	}

	public int computeVerticalScrollOffset() {
		int count = itemCount();
		if (count == 0 || view.getChildCount() == 0) {
			return 0;
		}
		ensureRows(count);
		return Math.max(0, rowOf(anchorPosition) * averageRowHeight() - anchorOffset);
	}

	public int computeVerticalScrollExtent() {
		return view.getHeight();
	}

	public ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParamsBase(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
