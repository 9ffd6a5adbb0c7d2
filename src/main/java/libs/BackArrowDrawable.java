/*
 * Draws a shape that morphs, as progress goes from 0 to 1, from two parallel bars into one
 * triangle, filled with an anti-aliased paint. onBoundsChange derives every size from the bounds
 * height, so draw needs a bounds change first or all sizes stay zero. Each draw rebuilds both
 * paths, then shifts, rotates by a quarter turn about the centre and centres them before filling.
 */
package libs;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class BackArrowDrawable extends Drawable {

	public static final VariantAction ARROW_INTERPOLATOR_SEED = new VariantAction((byte) 4);

	public final Path headPath = new Path();
	public final Path tailPath = new Path();
	public final Paint paint = new Paint(1);
	public final RectF boundsF = new RectF();

	public float boundsWidth;
	public float boundsHeight;
	public float stemLength;
	public float headHalf;
	public float shaftGap;
	public float progress;
	public Boolean mirrored;

	public BackArrowDrawable() {
		paint.setStyle(Paint.Style.FILL);
	}

	public static float interpolate(float start, float end, float t) {
		return start + (end - start) * t;
	}

	@Override
	public final void draw(Canvas canvas) {
		final Path head = headPath;
		head.rewind();
		final Path tail = tailPath;
		tail.rewind();

		// Example with bounds height 100 (stemLength 40, headHalf 12.5, shaftGap 10): at progress
		// 0 the head spans x 0 to 12.5 and the tail 22.5 to 35, two bars with a gap of 10; at
		// progress 1 both become triangles 20 wide meeting at x 20.
		final float tailStartX = interpolate(shaftGap, 0, progress);
		final float headLength = interpolate(headHalf, stemLength / 2, this.progress);
		final float headInnerX = interpolate(0, headLength, this.progress);
		final float tailEndX = tailStartX + headLength * 2;
		final float snapRetreatX = tailStartX + headLength;
		final float spreadX = interpolate(tailEndX, snapRetreatX, this.progress);

		head.moveTo(0, 0);
		head.lineTo(headInnerX, -stemLength);
		head.lineTo(headLength, -stemLength);
		head.lineTo(headLength, 0);
		head.close();

		tail.moveTo(snapRetreatX, 0);
		tail.lineTo(snapRetreatX, -stemLength);
		tail.lineTo(spreadX, -stemLength);
		tail.lineTo(tailEndX, 0);
		tail.close();

		canvas.save();
		canvas.translate(interpolate(0, stemLength / 8, this.progress), 0);

		// A null mirrored counts as false. Unmirrored, the angle runs from 0 to 90 degrees as
		// progress rises; mirrored, it runs from 180 back to 90.
		float rotationTimer = progress;
		if (mirrored != null && mirrored) {
			rotationTimer = 1 - progress;
		}

		float RotationZeroDegreePosition = 0;
		if (mirrored != null && mirrored) {
			RotationZeroDegreePosition = 90;
		}

		canvas.rotate(
			BackArrowDrawable.interpolate(
				RotationZeroDegreePosition,
				RotationZeroDegreePosition + 90,
				rotationTimer
			),
			boundsWidth / 2,
			boundsHeight / 2
		);

		// The paths span y from -stemLength to 0 and x from 0 to tailEndX, so this offset centres
		// them in the bounds.
		canvas.translate(boundsWidth / 2 - tailEndX / 2, boundsHeight / 2 + (stemLength / 2));

		final Paint p = this.paint;
		canvas.drawPath(headPath, p);
		canvas.drawPath(tailPath, p);
		canvas.restore();
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public final void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		final RectF b = this.boundsF;
		b.set(bounds);
		this.boundsWidth = b.width();
		this.boundsHeight = b.height();

		this.stemLength = this.boundsHeight / 2.5f;
		this.headHalf = this.stemLength / 3.2f;
		this.shaftGap = this.stemLength / 4.0f;
	}

	@Override
	public final void setAlpha(int alpha) {
		this.paint.setAlpha(alpha);
		this.invalidateSelf();
	}

	@Override
	public final void setColorFilter(ColorFilter colorFilter) {
		this.paint.setColorFilter(colorFilter);
		invalidateSelf();
	}
}
