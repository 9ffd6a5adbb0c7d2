package libs;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws decorations for list items and supplies their offsets.
 */
public abstract class ItemDecorationBase {

    /**
     * Draws the decoration into the given canvas.
     *
     * @param c Canvas to draw into
     * @param state The current item state
     */
    public abstract void drawDecoration(Canvas c, ParentView state);

    /**
     * Fills outRect with the offsets for the given item view.
     *
     * @param outRect Rect to receive the output.
     * @param view    The child view to decorate
     * @param state   The current item state
     */
    public abstract void getItemOffsets(Rect outRect, View view,
                                        ParentView state);
}
