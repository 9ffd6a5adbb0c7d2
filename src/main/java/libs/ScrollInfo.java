package libs;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.fenbemex.widgets.MiHorizontalScrollView;
import com.fenbemex.widgets.MiScrollView;

/**
 * The fast-scroll thumbs of a MiScrollView: a vertical one, and a horizontal one when the content
 * sits in a MiHorizontalScrollView. MiScrollView draws them from the fields here.
 * States: 0 hidden, 2 shown, 3 dragging the vertical thumb, 4 dragging the horizontal one,
 * 5 fading out (the fader counts the alpha down, and draw calls drawOverlay for the next step).
 */
public final class ScrollInfo {
    /** Shown thumbs start fading after this long without a scroll. */
    public static final long FADE_DELAY = 1500L;

    public final MiScrollView view;
    public final ViewInvalidator fader;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MiHorizontalScrollView horizontalContainer;
    public Drawable verticalThumb;
    public Drawable horizontalThumb;
    public final Point verticalThumbSize = new Point();
    public final Point horizontalThumbSize = new Point();
    /** Top of the vertical thumb and left of the horizontal one, in view coordinates. */
    public int verticalOffset;
    public int horizontalX;
    public boolean verticalVisible;
    public boolean horizontalVisible;
    public int state;
    /** Content size the thumbs were placed for; -1 after a resize. */
    public int lastWidth = -1;
    public int lastHeight = -1;
    /** Scroll position the thumbs were placed for; -1 makes the next scroll place them again. */
    public int cachedX = -1;
    public int cachedY = -1;
    /** True while a thumb is dragged, so the scrolls it causes are not taken as the user's. */
    public boolean busy;
    public boolean enabled = true;

    public ScrollInfo(MiScrollView view) {
        this.view = view;
        this.fader = new ViewInvalidator(this, (byte) 1);
    }

    public final void setThumbs(Drawable vertical, Drawable horizontal) {
        verticalThumb = vertical;
        horizontalThumb = horizontal;
        int min = DisplayUtils.size10 * 3;
        if (vertical != null) {
            verticalThumbSize.set(Math.max(vertical.getIntrinsicWidth(), min / 2), Math.max(vertical.getIntrinsicHeight(), min));
        }
        if (horizontal != null) {
            horizontalThumbSize.set(Math.max(horizontal.getIntrinsicWidth(), min), Math.max(horizontal.getIntrinsicHeight(), min / 2));
        }
        lastWidth = lastHeight = -1;
        view.invalidate();
    }

    public final void onScroll(int x, int y) {
        if (!enabled || verticalThumb == null) {
            return;
        }
        place(x, y);
        if (state == 3 || state == 4) {
            return;
        }
        if (verticalVisible || horizontalVisible) {
            setState(2);
        }
    }

    /** Works out which thumbs are needed and where they stand for scroll position (x, y). */
    public final void place(int x, int y) {
        View content = view.getChildCount() > 0 ? view.getChildAt(0) : null;
        if (content == null) {
            verticalVisible = horizontalVisible = false;
            return;
        }
        int viewHeight = viewHeight();
        int viewWidth = viewWidth();
        int contentHeight = content.getHeight();
        int contentWidth = contentWidth(viewWidth);
        lastHeight = contentHeight;
        lastWidth = contentWidth;
        cachedX = x;
        cachedY = y;
        verticalVisible = contentHeight > viewHeight && viewHeight > verticalThumbSize.y;
        if (verticalVisible) {
            verticalOffset = (int) ((long) (viewHeight - verticalThumbSize.y) * Math.min(y, contentHeight - viewHeight)
                    / (contentHeight - viewHeight));
        }
        horizontalVisible = horizontalThumb != null && contentWidth > viewWidth && viewWidth > horizontalThumbSize.x;
        if (horizontalVisible) {
            horizontalX = (int) ((long) (viewWidth - horizontalThumbSize.x) * Math.min(x, contentWidth - viewWidth)
                    / (contentWidth - viewWidth));
        }
    }

    public final void setState(int newState) {
        switch (newState) {
            case 0:
                handler.removeCallbacks(fader);
                busy = false;
                view.invalidate();
                break;
            case 2:
                handler.removeCallbacks(fader);
                handler.postDelayed(fader, FADE_DELAY);
                busy = false;
                view.invalidate();
                break;
            case 3:
            case 4:
                handler.removeCallbacks(fader);
                busy = true;
                view.invalidate();
                break;
            case 5:
                view.invalidate();
                break;
            default:
                break;
        }
        state = newState;
    }

    /** Called from draw while fading: asks for the next frame of the fade. */
    public final void drawOverlay(int width, int height) {
        view.invalidate(0, view.getScrollY(), width, view.getScrollY() + height);
    }

    public final boolean hitTestVertical(float x, float y) {
        int right = view.getWidth() - view.getPaddingRight();
        // The touch area is twice as wide as the thumb, so a thin thumb is easy to catch.
        return verticalVisible && x >= right - 2 * verticalThumbSize.x && x <= right
                && y >= verticalOffset && y <= verticalOffset + verticalThumbSize.y;
    }

    public final boolean hitTestHorizontal(float x, float y) {
        int bottom = view.getHeight() - view.getPaddingBottom();
        return horizontalVisible && y >= bottom - 2 * horizontalThumbSize.y && y <= bottom
                && x >= horizontalX && x <= horizontalX + horizontalThumbSize.x;
    }

    /** Takes the touches of a thumb drag; a down on a shown thumb starts one. */
    public final boolean dispatchTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (state == 3 || state == 4) {
            if (action == MotionEvent.ACTION_MOVE) {
                drag(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                setState(2);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN && state > 0) {
            if (hitTestVertical(event.getX(), event.getY())) {
                setState(3);
                return true;
            }
            if (hitTestHorizontal(event.getX(), event.getY())) {
                setState(4);
                return true;
            }
        }
        return false;
    }

    /** Moves the dragged thumb's middle under the finger and scrolls the content to match. */
    public final void drag(float x, float y) {
        View content = view.getChildCount() > 0 ? view.getChildAt(0) : null;
        if (content == null) {
            return;
        }
        if (state == 3) {
            int viewHeight = viewHeight();
            int track = viewHeight - verticalThumbSize.y;
            int range = content.getHeight() - viewHeight;
            if (track > 0 && range > 0) {
                int offset = Math.max(0, Math.min(track, (int) y - verticalThumbSize.y / 2));
                view.scrollTo(0, (int) ((long) range * offset / track));
            }
        } else if (horizontalContainer != null) {
            int viewWidth = viewWidth();
            int track = viewWidth - horizontalThumbSize.x;
            int range = contentWidth(viewWidth) - viewWidth;
            if (track > 0 && range > 0) {
                int offset = Math.max(0, Math.min(track, (int) x - horizontalThumbSize.x / 2));
                horizontalContainer.scrollTo((int) ((long) range * offset / track), 0);
            }
        }
    }

    private int viewHeight() {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    private int viewWidth() {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private int contentWidth(int viewWidth) {
        MiHorizontalScrollView container = horizontalContainer;
        return container != null && container.getChildCount() > 0 ? container.getChildAt(0).getWidth() : viewWidth;
    }
}
