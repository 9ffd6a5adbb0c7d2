/*
 * Highlights a HighlightSpan while it is pressed: touch down finds the span under the finger,
 * marks it highlighted and selects its text; a move onto other text clears both; up or cancel
 * clears them and hands the event to LinkMovementMethod only if a span was still pressed, so the
 * click fires. pressedSpan carries state between events.
 */
package libs;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public final class SpanTouchMovement extends LinkMovementMethod {
    public static SpanTouchMovement sInstance;
    public HighlightSpan pressedSpan;

    /**
     * Maps the touch to a text offset by removing padding and adding scroll, e.g. x 50, padding
     * 10, scroll 0 gives 40, then takes line and horizontal offset; the first span there, or null.
     */
    public static HighlightSpan findSpan(final TextView widget, final Spannable buffer, final MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        HighlightSpan[] link = buffer.getSpans(off, off, HighlightSpan.class);
        return link.length > 0 ? link[0] : null;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) { // Touch down!
            pressedSpan = findSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.highlighted = true;

                try {
                    Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                } catch (Throwable e) {
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) { // Moved off the pressed span
            HighlightSpan link = findSpan(widget, buffer, event);
            if (pressedSpan != null && link != pressedSpan) {
                pressedSpan.highlighted = false;
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else { // Touch up or cancel
            if (pressedSpan != null) {
                pressedSpan.highlighted = false;

                // Let the link handle the click
                super.onTouchEvent(widget, buffer, event);
            }

            pressedSpan = null;
            Selection.removeSelection(buffer);
        }

        // Consumes every action, so touches never fall through to the view.
        return true;
    }
}
