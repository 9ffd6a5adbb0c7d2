/*
 * Scrolls horizontally over a CodeEditorView and paints the start and end parts of the editor's
 * layout itself, clipped to the visible area. Touch moves are intercepted only when they are
 * mostly horizontal and no selection handle is being dragged. Scrolling hides the editor's
 * scrollbar when the child is wider than this view.
 */
package libs;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public final class FastScrollView extends HorizontalScrollView
{
    public final android.graphics.Rect bounds = new android.graphics.Rect();
    public final CodeEditorView editor;
    /**
     * 30 density-independent pixels converted to pixels; unit 1 is TypedValue.COMPLEX_UNIT_DIP.
     */
    public final int thumbWidth = (int)TypedValue.applyDimension(1, 30F, DisplayUtils.getDisplayMetrics2());
    public final Drawable thumb;
    public int offsetX;
    public int topInset;
    public boolean active;

    public FastScrollView(CodeEditorView editorview, Drawable drawable1)
    {
        super(editorview.getContext());
        editor = editorview;
        thumb = drawable1;
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setSmoothScrollingEnabled(true);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setPadding(0, 0, 0, 0);
        // Scroll views skip onDraw by default, so without this the layout parts below would never
        // be painted.
        setWillNotDraw(false);
    }

    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(editor.getLayout() == null)
            return;
        canvas.save();
        // The clip starts at offsetX plus the current scroll, so it follows the visible window as
        // the view scrolls.
        int i = offsetX + getScrollX();
        canvas.clipRect(i, 0, i + getWidth(), getHeight());
        // Each draw is guarded on its own, so a failure in drawStart still lets drawEnd run and
        // restore is always reached.
        try
        {
            editor.getLayout().drawStart(canvas, offsetX, topInset, getWidth() - topInset);
        }
        catch(Throwable e)
        {
        }
        try
        {
            editor.getLayout().drawEnd(canvas, offsetX, topInset);
        }
        catch(Throwable e)
        {
        }
        canvas.restore();
    }

    public final boolean onInterceptTouchEvent(MotionEvent motionevent)
    {
        // Action 2 is ACTION_MOVE. The move is left to the editor while a selection handle is
        // dragged, while totalMove.x is zero, or while totalMove.x is below totalMove.y.
        if(motionevent.getAction() == 2 && (editor.selectionHandles.active || editor.totalMove.x == 0.0F || editor.totalMove.x < editor.totalMove.y))
            return false;
        else
            return super.onInterceptTouchEvent(motionevent);
    }

    public final void onLayout(boolean flag, int i, int j, int k, int l)
    {
        super.onLayout(flag, i, j, k, l);
    }

    public final void onScrollChanged(int i, int j, int k, int l)
    {
        super.onScrollChanged(i, j, k, l);
        // The editor's scrollbar is hidden only when the child is wider than this view, that is,
        // only when horizontal scrolling is possible.
        if(getWidth() < getChildAt(0).getWidth())
            editor.setScrollbarVisible(false);
    }
}
