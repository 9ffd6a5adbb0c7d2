/*
 * Lets a texture view be panned with a two-finger drag by moving its transform matrix, and resizes
 * its layout to base dimensions times scaleFactor. Two-pointer events also go to a
 * ScaleGestureDetector whose handler gets this view. handleTouch records the touch on down, then
 * on each two-finger move reads the current translation, clamps the step so the offset stays
 * between minus the edge slack and zero, applies it and redraws. Lifting a finger or cancelling
 * ends dragging and pinching.
 */
package libs;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.ViewGroup;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;

public final class PinchZoomTextureView extends TextureView {

	public final PointF position = new PointF();
	public final ScaleGestureDetector scaleDetector;
	public final Matrix matrix;
	/**
	 * Reused nine-value buffer for Matrix.getValues, so reading the translation allocates nothing.
	 */
	public final float[] matrixValues;
	public final PointF lastTouch = new PointF();
	public final PointF startTouch = new PointF();

	public float lastScale;
	/**
	 * How far left the content may shift; the x translation is kept within minus this value and
	 * zero.
	 */
	public float edgeSlackX;
	public float edgeSlackY;
	public boolean dragging;
	public boolean pinching;
	public float scaleFactor = 1.0f;

	public int lastLeft;
	public int lastTop;

	public PinchZoomTextureView(PlayerActivity context) {
		super(context, null, 0);
		setKeepScreenOn(false);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureHandler(this));
		matrix = new Matrix();
		matrixValues = new float[9];
	}

	/**
	 * Must run before position is read, since position is only refreshed here; handleTouch calls
	 * it before clamping.
	 */
	public final void getMatrixVal() {
		matrix.getValues(matrixValues);
		// Get current translation
		position.x = matrixValues[Matrix.MTRANS_X];
		position.y = matrixValues[Matrix.MTRANS_Y];
	}


	public final boolean handleTouch(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			scaleDetector.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				lastTouch.set(event.getX(), event.getY());
				startTouch.set(event.getX(), event.getY());
				dragging = true;
				pinching = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Allow dragging only if there are two fingers //
				if (event.getPointerCount() == 2 && (pinching || dragging)) {
					getMatrixVal();

					// Translation for x
					float deltaX = event.getX() - lastTouch.x;
					float newX = position.x + deltaX;
					// With position.x at -30 and edgeSlackX at 100, a step of 50 would give 20, so
					// it becomes 30 and ends at 0. A step of -90 would give -120, so it becomes
					// -70 and ends at -100.
					if (newX > 0) {
						deltaX = -position.x;
					} else if (newX < -edgeSlackX) {
						deltaX = -edgeSlackX - position.x;
					}
					// Translation for y
					float deltaY = event.getY() - lastTouch.y;
					float newY = position.y + deltaY;
					if (newY > 0) {
						deltaY = -position.y;
					} else if (newY < -edgeSlackY) {
						deltaY = -edgeSlackY - position.y;
					}
					translate(deltaX, deltaY);

					// The next move's step is measured from this point, so each move applies only
					// the new distance.
					lastTouch.set(event.getX(), event.getY());

					PermissionHelper rd = AppImpl.permissionHelper;
					if (rd != null) {
						ViewGroup.LayoutParams lp = getLayoutParams();
						// The size comes from the helper's base dimensions, cast to int, so a
						// width of 1000 at scale 1.5 gives 1500.
						lp.width = (int) (rd.width * scaleFactor);
						lp.height = (int) (rd.height * scaleFactor);
					}
					Matrix m = matrix;
					if (rd != null) {
						requestLayout();
					}
					if (m != null) {
						setTransform(m);
					}
					invalidate();
					return true;
				} else {
					return false;
				}
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				pinching = false;
				return false;
			case MotionEvent.ACTION_UP:
				dragging = false;
				pinching = false;
				return false;
			default:
				return false;
		}
	}


	public final void translate(float translateX, float translateY) {
		matrix.postTranslate(translateX, translateY);
	}

	/**
	 * View Size APIs
	 */

	public final void setViewSize(int width, int height) {
		ViewGroup.LayoutParams ip = getLayoutParams();
		// Skips the relayout when both size and position are unchanged; the stored left and top
		// make a moved view still relayout.
		if (ip.width == width && ip.height == height && getLeft() == lastLeft && getTop() == lastTop) {
			return;
		}
		lastLeft = getLeft();
		lastTop = getTop();
		ip.width = width;
		ip.height = height;
		requestLayout();
		invalidate();
	}

	@Override
	public final void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * Only refreshes position from the matrix; it changes neither the transform nor the layout.
	 */
	public static void syncTranslation(PinchZoomTextureView pinchZoomImageView) {
		pinchZoomImageView.getMatrixVal();

	}
}
