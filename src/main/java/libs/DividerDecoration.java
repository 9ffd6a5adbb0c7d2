/*
 * Item decoration that draws the theme's listDivider drawable under each child of a ParentView.
 * getItemOffsets reserves a strip as tall as the divider's intrinsic height at the bottom of each
 * item, and drawDecoration paints the divider inside that strip. Both methods read the divider
 * field, which is set once in the constructor, so a theme without the attribute gives zero offsets
 * and no drawing.
 */
package libs;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class DividerDecoration extends ItemDecorationBase
{
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Scratch rectangle reused for every child on every draw, so the draw loop allocates nothing.
     */
    public final Rect bounds = new Rect();
    public Drawable divider;

    /**
     * Creates a divider decoration using the list divider of the current theme.
     *
     * @param context Current context, it will be used to access resources.
     */
    public DividerDecoration(final ActivityHost context)
    {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        if (divider == null)
        {
            AppLogger.warnTagged("DividerItem", "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set that attribute all call setDrawable()"
            );
        }
        // The TypedArray is recycled after the drawable has been taken from it; the divider stays
        // usable.
        a.recycle();
    }


    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final ParentView parent)
    {
        if (divider == null)
        {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public final void drawDecoration(final Canvas canvas, final ParentView parent)
    {
        if (parent.getLayoutManager() == null || divider == null)
            return;
        canvas.save();
        final int left;
        final int right;
        // When the parent clips to its padding, the divider spans only the padded width, and the
        // canvas is clipped so dividers never paint into the padding. Otherwise the divider spans
        // the full width.
        if (DeviceInfo.isLollipop() && parent.getClipToPadding())
        {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else
        {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            final View child = parent.getChildAt(i);
            final Rect bounds = this.bounds;
            ParentView.getDecoratedBounds(child, bounds);
            // Decorated bounds include the reserved bottom strip, so the divider fills exactly
            // that strip. Adding translationY makes it follow a child that is moved by an
            // animation. For example, a bottom of 300 with a translation of 12.4 gives 312, and a
            // 2-pixel divider then gets top 310.
            final int bottom = bounds.bottom + Math.round(AccessibilityUtils.getTranslationY(child));
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        // Undoes the clipRect applied in the padded branch.
        canvas.restore();
    }
}
