/*
 * Handles pinch zoom for a PinchZoomTextureView. Each scale event clamps the view's scaleFactor to
 * 1..8 and applies only its ratio to the previous factor to the matrix, around the gesture focus;
 * on zoom-out it then shifts the content back inside its bounds.
 */
package libs;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

public final class ScaleGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	public float previousScale;
	public int width;
	public int height;
	public final PinchZoomTextureView view;

	public ScaleGestureHandler(PinchZoomTextureView view) {
		this.view = view;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
		PinchZoomTextureView v = view;
		previousScale = v.scaleFactor;
		// The matrix already holds the old scale, so postScale gets the ratio: from 2 with a
		// detector factor of 5 the clamp gives 8, so lastScale is 4.
		v.scaleFactor = Math.min(Math.max(v.scaleFactor * scaleGestureDetector.getScaleFactor(), 1.0f), 8.0f);
		width = v.getWidth();
		height = v.getHeight();
		// How far the scaled content overhangs the view: scale 2 on a 500-pixel width gives 500,
		// so position.x must stay within -500..0.
		v.edgeSlackX = (v.scaleFactor * width) - width;
		v.edgeSlackY = (v.scaleFactor * height) - height;
		v.lastScale = v.scaleFactor / previousScale;
		v.matrix.postScale(v.lastScale, v.lastScale, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
		v.getMatrixVal();
		if (!(v.lastScale >= 1.0f)) {
			// When zooming out, pull the content back inside its bounds
			PointF translation = v.position;
			if (translation.x < (-v.edgeSlackX)) {
				v.translate(-(translation.x + v.edgeSlackX), 0.0f);
			} else if (translation.x > 0.0f) {
				v.translate(-translation.x, 0.0f);
			}
			if (v.position.y < (-v.edgeSlackY)) {
				v.translate(0.0f, -(v.position.y + v.edgeSlackY));
			} else if (v.position.y > 0.0f) {
				v.translate(0.0f, -v.position.y);
			}
		}
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
		PinchZoomTextureView v = view;
		v.dragging = false;
		v.pinching = true;
		return true;
	}
}
