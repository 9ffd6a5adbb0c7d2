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
		previousScale = v.scale;
		// Total zoom stays between 1x and 8x whatever the gesture factor.
		v.scale = Math.min(Math.max(v.scale * scaleGestureDetector.getScaleFactor(), 1.0f), 8.0f);
		width = v.getWidth();
		height = v.getHeight();
		// This is the pan limit in view pixels. Width 1000 at scale 2 gives limitX 1000, so
		// translation is kept within -1000..0.
		v.limitX = (v.scale * width) - width;
		v.limitY = (v.scale * height) - height;
		// The matrix already holds the old scale, so only the relative step is applied: going from
		// 2 to 3 gives 1.5.
		v.scaleRatio = v.scale / previousScale;
		v.matrix.postScale(v.scaleRatio, v.scaleRatio, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
		PinchZoomTextureView.syncTranslation(v);
		// Only a shrinking step can leave content outside the new limits, so clamping happens only
		// then.
		if (!(v.scaleRatio >= 1.0f)) {
			// When zooming out, pull the content back inside its bounds
			PointF translation = v.translation;
			if (width <= 0) {
				if (translation.x < (-v.limitX)) {
					v.translate(-(translation.x + v.limitX), 0.0f);
				} else if (translation.x > 0.0f) {
					v.translate(-translation.x, 0.0f);
				}
			} else {
				if (translation.y < (-v.limitY)) {
					v.translate(0.0f, -(translation.y + v.limitY));
				} else if (translation.y > 0.0f) {
					v.translate(0.0f, -translation.y);
				}
			}
			if (v.translation.y < (-v.limitY)) {
				v.translate(0.0f, -(v.translation.y + v.limitY));
			} else if (v.translation.y > 0.0f) {
				v.translate(0.0f, -v.translation.y);
			}
		}
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
		PinchZoomTextureView v = view;
		// A pinch ends any drag in progress. Returning true lets the detector go on calling
		// onScale.
		v.dragging = false;
		v.scaling = true;
		return true;
	}
}
