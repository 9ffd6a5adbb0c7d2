package libs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * A ring drawn on a view's canvas: either a progress arc of sweepAngle degrees from the top with
 * an optional label in the middle, or, while animating without progress, a quarter arc that spins
 * round the ring.
 */
public final class LoadingIndicator {
	public static final float labelTextSize = DisplayUtils.size10;
	/**
	 * Degrees the spinning arc turns per second.
	 */
	public static final float DEGREES_PER_SECOND = 360f;

	public final boolean counterClockwise;
	public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final RectF oval = new RectF();
	public float sweepAngle;
	public boolean resetSweep;
	public String label;
	public float labelWidth;
	public boolean animating;
	public long startTime;

	public LoadingIndicator(boolean counterClockwise) {
		this.counterClockwise = counterClockwise;
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setStrokeWidth(DisplayUtils.size2);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(DisplayUtils.size2);
		backgroundPaint.setAlpha(80);
		textPaint.setTextSize(labelTextSize);
	}

	/**
	 * The ring keeps a third of ringColor's opacity, so the arc stands out on it. Every mode
	 * draws the same ring.
	 */
	public void setup(int mode, int arcColor, int ringColor) {
		arcPaint.setColor(arcColor);
		backgroundPaint.setColor(ringColor);
		backgroundPaint.setAlpha(80);
		textPaint.setColor(arcColor);
	}

	/**
	 * Centres a ring of the given radius in a width x height area, inset by half the stroke so it
	 * is not clipped.
	 */
	public void setSize(float radius, float width, float height) {
		float r = Math.max(0f, radius - arcPaint.getStrokeWidth() / 2);
		float cx = width / 2;
		float cy = height / 2;
		oval.set(cx - r, cy - r, cx + r, cy + r);
	}

	public void setAnimating(boolean animating) {
		if (animating && !this.animating) {
			startTime = SystemClock.uptimeMillis();
		}
		this.animating = animating;
	}

	/**
	 * Draws one frame and returns true while the spinner needs another one.
	 */
	public boolean drawFrame(Canvas canvas) {
		canvas.drawOval(oval, backgroundPaint);
		if (sweepAngle > 0) {
			canvas.drawArc(oval, -90f, sweepAngle, false, arcPaint);
		} else if (animating) {
			float turned = (SystemClock.uptimeMillis() - startTime) * DEGREES_PER_SECOND / 1000f % 360f;
			float start = counterClockwise ? -90f - turned : -90f + turned;
			canvas.drawArc(oval, start, 90f, false, arcPaint);
		}
		if (label != null) {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			canvas.drawText(label, oval.centerX() - labelWidth / 2, oval.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
		}
		return animating && sweepAngle <= 0;
	}
}
