package libs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * A round progress ring: a track circle, an arc over it, and with showText a caption under the
 * ring. While spinning (until the first progress value) a quarter arc turns round; after that the
 * arc covers sweepAngle degrees from the top. draw returns true while the ring still moves.
 */
public final class CircleState {
    /** The size unit the ring's owners scale it by. */
    public static final float unitSize = DisplayUtils.size10;
    public static final int textSize = DisplayUtils.smallTextSize;

    public final boolean showText;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public boolean shown = true;
    public boolean spinning = true;
    public float sweepAngle;
    public String text;
    public float textWidth;
    public float radius;
    public int width;
    public int height;

    public CircleState(boolean showText) {
        this.showText = showText;
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(DisplayUtils.dpUnit * 3);
        progressPaint.setStrokeWidth(DisplayUtils.dpUnit * 3);
        setColors(ColorMath.withAlpha(-1, 60), -1, -1);
    }

    public final void setColors(int trackColor, int progressColor, int textColor) {
        trackPaint.setColor(trackColor);
        progressPaint.setColor(progressColor);
        textPaint.setColor(textColor);
    }

    /** Showing starts the ring spinning again, as at the start of a load. */
    public final void setShown(boolean shown) {
        this.shown = shown;
        if (shown) {
            spinning = true;
            sweepAngle = 0f;
        }
    }

    /** The ring of the given radius sits centred in a width x height area (at its top with text). */
    public final void setSize(float radius, int width, int height) {
        this.radius = radius;
        this.width = width;
        this.height = height;
    }

    public final boolean draw(Canvas canvas) {
        if (!shown || radius <= 0f) {
            return false;
        }
        float inset = progressPaint.getStrokeWidth() / 2f;
        float cx = width / 2f;
        float cy = showText ? radius : height / 2f;
        float r = radius - inset;
        bounds.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, trackPaint);
        if (spinning) {
            float start = (SystemClock.uptimeMillis() % 1000L) * 360f / 1000f;
            canvas.drawArc(bounds, start, 90f, false, progressPaint);
        } else if (sweepAngle > 0f) {
            canvas.drawArc(bounds, -90f, sweepAngle, false, progressPaint);
        }
        if (showText && text != null) {
            textPaint.setTextSize(textSize);
            canvas.drawText(text, cx - textWidth / 2f, cy + radius + DisplayUtils.size5 + textSize, textPaint);
        }
        return spinning;
    }
}
