package libs;

import android.graphics.PointF;
import android.os.SystemClock;

/**
 * An animated zoom or pan of a GalleryView, started by its gestures (ViewGestureListener kind 2:
 * double tap, fling). The image point center ends in the middle of the view, or under focus when
 * one is given, at the target scale. Coordinates of center are full-size image pixels.
 */
public final class ZoomAnimation implements Runnable {
	public final GalleryView view;
	public final float targetScale;
	public final PointF center;
	public final PointF focus;
	/** Whether a touch may stop it before it ends. */
	public boolean interruptible = true;
	public long duration = 500L;
	/** What started it: 3 a fling, 4 a double tap. */
	public int origin;
	/** 1 eases out only (a fling keeps its speed at the start); otherwise in and out. */
	public int easing = 2;
	/** Whether the image is kept inside the view's edges while it moves. */
	public boolean panLimited = true;
	private float startScale;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private long begin;

	/** A zoom that brings center under focus, the finger's position. */
	public ZoomAnimation(GalleryView view, float targetScale, PointF center, PointF focus) {
		this.view = view;
		this.targetScale = targetScale;
		this.center = center;
		this.focus = focus;
	}

	/** A zoom that centres center. */
	public ZoomAnimation(GalleryView view, float targetScale, PointF center) {
		this(view, targetScale, center, null);
	}

	/** A pan to center at the current scale. */
	public ZoomAnimation(GalleryView view, PointF center) {
		this(view, view.scale, center, null);
	}

	public final void start() {
		GalleryView v = view;
		if (center == null || !v.ready) {
			return;
		}
		v.animation = this;
		startScale = v.scale;
		// Where center is drawn now, and where it has to end.
		startX = v.offset.x + center.x * startScale;
		startY = v.offset.y + center.y * startScale;
		endX = focus != null ? focus.x : GalleryView.viewWidth(v) / 2f;
		endY = focus != null ? focus.y : GalleryView.viewHeight(v) / 2f;
		begin = SystemClock.uptimeMillis();
		v.isZooming = true;
		v.isAnimating = true;
		v.postOnAnimation(this);
	}

	@Override
	public void run() {
		GalleryView v = view;
		if (v.animation != this) {
			return;
		}
		float t = duration <= 0L ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - begin) / (float) duration);
		float eased = easing == 1 ? 1f - (1f - t) * (1f - t)
				: t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
		float scale = startScale + (targetScale - startScale) * eased;
		float x = startX + (endX - startX) * eased;
		float y = startY + (endY - startY) * eased;
		v.setScale(scale);
		float left = x - center.x * scale;
		float top = y - center.y * scale;
		if (panLimited) {
			v.setTranslation(left, top);
		} else {
			v.offset.set(left, top);
			v.invalidate();
		}
		if (t < 1f) {
			v.postOnAnimation(this);
			return;
		}
		if (!panLimited) {
			v.setTranslation(left, top);
		}
		v.animation = null;
		v.isZooming = false;
		v.isAnimating = false;
		v.doubleTapZooming = false;
		v.updateTiles(true);
	}
}
