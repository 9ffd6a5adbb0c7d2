package libs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * The touch highlight the Mi* widgets paint themselves. Mode 0 grows a circle in the middle of
 * the view (bar buttons); mode 1 spreads from the touch point over the whole view (list rows).
 * The highlight grows while pressed and fades once released; draw returns true while it still
 * moves, so the view draws again. invalidator redraws the view when a touch starts or ends.
 */
public final class RippleEffect {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Runnable invalidator;
    public final int maxAlpha;
    public final int duration;
    public final int mode;
    public float x;
    public float y;
    public long downTime;
    public long upTime;
    public boolean pressed;
    public boolean active;

    public RippleEffect(Runnable invalidator, int color, int mode) {
        this(invalidator, color, 255, 250, mode);
    }

    public RippleEffect(Runnable invalidator, int color, int maxAlpha, int duration, int mode) {
        this.invalidator = invalidator;
        this.maxAlpha = maxAlpha;
        this.duration = Math.max(1, duration);
        this.mode = mode;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public final void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                downTime = SystemClock.uptimeMillis();
                pressed = true;
                active = true;
                invalidator.run();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                    upTime = SystemClock.uptimeMillis();
                    invalidator.run();
                }
                break;
            default:
                break;
        }
    }

    /** Drops the highlight at once. */
    public final void cancel() {
        if (active) {
            pressed = false;
            active = false;
            invalidator.run();
        }
    }

    public final boolean draw(Canvas canvas, int width, int height) {
        if (!active || width <= 0 || height <= 0) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        float grow = Math.min(1f, (now - downTime) / (float) duration);
        float fade = pressed ? 0f : Math.min(1f, (now - Math.max(upTime, downTime)) / (float) duration);
        if (fade >= 1f) {
            active = false;
            return false;
        }
        int color = paint.getColor();
        int alpha = paint.getAlpha();
        paint.setAlpha((int) (Color.alpha(color) * (maxAlpha / 255f) * (1f - fade)));
        if (mode == 0) {
            float radius = Math.min(width, height) / 2f * (0.6f + 0.4f * grow);
            canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        } else {
            // The circle reaches the farthest corner when fully grown, clipped to the view.
            float reach = (float) Math.hypot(Math.max(x, width - x), Math.max(y, height - y));
            canvas.save();
            canvas.clipRect(0, 0, width, height);
            canvas.drawCircle(x, y, reach * grow, paint);
            canvas.restore();
        }
        paint.setAlpha(alpha);
        return grow < 1f || !pressed;
    }
}
