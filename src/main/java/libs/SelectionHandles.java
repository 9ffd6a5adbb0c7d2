/*
 * Tracks three text-selection handles (start, middle and end, coded 1, 2 and 3) as stored
 * positions, hit rectangles and drawables. setHandlePosition stores a handle's position. draw
 * turns that position into the handle's hit rectangle and optionally paints it. beginDrag
 * hit-tests those rectangles to choose the handle being dragged. The rectangles start empty and
 * are filled only by draw, so a handle can be grabbed only after draw has run for it at least
 * once. All sizes derive from one handle height.
 */
package libs;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class SelectionHandles {
    public final float handleSize;
    public final int handleSpacing;
    public final int halfHandleSize;

    public final PointF startHandlePos = new PointF(-1, -1);
    public final PointF endHandlePos = new PointF(-1, -1);
    public final PointF middleHandlePos = new PointF(-1, -1);

    public final Rect middleHitRect = new Rect();
    public final Rect startHitRect = new Rect();
    public final Rect endHitRect = new Rect();

    public final Drawable middleDrawable;
    public final Drawable rightDrawable;
    public final Drawable leftDrawable;

    public float touchOffsetX;
    public float touchOffsetY;
    public boolean active;
    // 0 = none, 1 = start handle, 2 = middle handle, 3 = end handle
    public int activeHandle;

    /**
     * handleSize is the intrinsic height of the first non-null drawable, checked in the order
     * strip, start, end, or 0 if all three are null. Example: a height of 48 gives halfHandleSize
     * 24 and handleSpacing 12.
     */
    public SelectionHandles(Drawable strip, Drawable start, Drawable end) {
        activeHandle = 0;
        Drawable referenceDrawable = (strip != null) ? strip :
                (start != null) ? start : end;
        handleSize = referenceDrawable != null ? referenceDrawable.getIntrinsicHeight() : 0;

        // Integer division truncates, so a height of 47 gives 23.
        halfHandleSize = (int) (handleSize) / 2;
        handleSpacing = (int) (handleSize / 4);

        middleDrawable = strip;
        // The names cross here: rightDrawable holds the start drawable and leftDrawable the end
        // drawable. draw then swaps them back into its local variables.
        rightDrawable = start;
        leftDrawable = end;
    }

    /**
     * An empty rectangle never matches, which covers handles not yet drawn. Padding widens all
     * four sides; the right and bottom edges stay exclusive.
     */
    public static boolean containsPoint(Rect rect, int x, int y, int padding) {
        return !rect.isEmpty()
                && x >= rect.left - padding && x < rect.right + padding
                && y >= rect.top - padding && y < rect.bottom + padding;
    }

    /**
     * A null canvas still updates the hit rectangle and drawable bounds, so hit areas can be laid
     * out without painting.
     */
    public final void draw(Canvas canvas, int activeHan, float topY) {
        // The handles are flipped when the start handle lies to the right of the end handle.
        boolean isFlipped = startHandlePos.x > endHandlePos.x;

        Drawable startDrawable = leftDrawable;
        Drawable endDrawable = rightDrawable;
        int xOffset = handleSpacing;
        float size = handleSize;

        switch (activeHan) {
            case 1: {
                // The rectangle is 4 × handleSpacing wide and extends mostly away from the
                // selection. Example: spacing 12 at x=100 gives 64..112 when not flipped and
                // 88..136 when flipped. It is drawn with the start drawable unless flipped, and
                // then with the end drawable.
                int left = (int) startHandlePos.x - (isFlipped ? 1 : 3) * xOffset;
                int top = (int) (startHandlePos.y + topY);

                int right = (int) startHandlePos.x + (isFlipped ? 3 : 1) * xOffset;
                int bottom = (int) (startHandlePos.y + topY + size);

                startHitRect.set(left, top, right, bottom);
                (isFlipped ? startDrawable : endDrawable).setBounds(startHitRect);
                if (canvas != null) {
                    (isFlipped ? startDrawable : endDrawable).draw(canvas);
                }
                return;
            }
            case 2: {
                // The middle rectangle is a handleSize square at the stored position without topY
                // added. If there is no strip drawable, middleHitRect keeps its previous value.
                if (middleDrawable != null) {
                    float displayX = middleHandlePos.x;
                    float displayY = middleHandlePos.y;

                    middleHitRect.set((int) displayX, (int) displayY, (int) (displayX + size), (int) (displayY + size));
                    middleDrawable.setBounds(middleHitRect);
                    if (canvas != null) {
                        middleDrawable.draw(canvas);
                    }
                }
                return;
            }
            case 3: {
                // This mirrors case 1: the end handle uses the end drawable unless flipped, and
                // then the start drawable.
                int left = (int) endHandlePos.x - (isFlipped ? 3 : 1) * xOffset;
                int top = (int) (endHandlePos.y + topY);

                int right = (int) endHandlePos.x + (isFlipped ? 1 : 3) * xOffset;
                int bottom = (int) (endHandlePos.y + topY + size);

                endHitRect.set(left, top, right, bottom);
                (!isFlipped ? startDrawable : endDrawable).setBounds(endHitRect);
                if (canvas != null) {
                    (!isFlipped ? startDrawable : endDrawable).draw(canvas);
                }
                return;
            }
        }
    }

    public final void setHandlePosition(float centerX, float topY, int activeHan) {
        switch (activeHan) {
            case 2:
                // The middle handle is shifted left by half its size so that it centres on
                // centerX. A negative centerX, such as the initial -1, is stored unshifted.
                middleHandlePos.set(centerX - (centerX >= 0 ? halfHandleSize : 0), topY);
                return;
            case 1:
                startHandlePos.set(centerX, topY);
                return;
            case 3:
                endHandlePos.set(centerX, topY);
                return;
        }
    }


    public final void beginDrag(float x, float y) {
        int innerTouchX = (int) x;
        int innerTouchY = (int) y;
        // Touch slack is 30% of the handle size, truncated: 48 gives 14. Checking the middle
        // handle first makes it win where the rectangles overlap.
        int contactPadding = (int) (0.3f * handleSize);
        if (containsPoint(middleHitRect, innerTouchX, innerTouchY, contactPadding)) {
            activeHandle = 2;
        } else if (containsPoint(startHitRect, innerTouchX, innerTouchY, contactPadding)) {
            activeHandle = 1;
        } else if (containsPoint(endHitRect, innerTouchX, innerTouchY, contactPadding)) {
            activeHandle = 3;
        } else {
            activeHandle = 0;
        }
        // The offset is taken from the handle's stored position, not its hit rectangle, so a drag
        // can keep the handle at the same point under the finger.
        if (activeHandle != 0) {
            if (activeHandle == 1) {
                touchOffsetX = x - startHandlePos.x;
                touchOffsetY = y - startHandlePos.y;
            } else if (activeHandle == 3) {
                touchOffsetX = x - endHandlePos.x;
                touchOffsetY = y - endHandlePos.y;
            } else if (activeHandle == 2) {
                touchOffsetX = x - middleHandlePos.x;
                touchOffsetY = y - middleHandlePos.y;
            }
        }
    }
}
