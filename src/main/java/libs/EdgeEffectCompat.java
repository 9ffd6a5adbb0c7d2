/*
 * Wraps an overscroll glow so callers need not check platform support. A backend chosen once, when
 * the class loads, decides whether each instance holds a platform EdgeEffect or, for kind 11, only
 * the framework overscroll drawables. Every method branches on that kind, and kind 11 turns the
 * methods inert.
 */
package libs;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

public final class EdgeEffectCompat {
	public static CastHelper backend;
	static {
		if (DeviceInfo.hasNewEdgeEffect())
			backend = new EdgeEffectAccessor();
		else if (DeviceInfo.hasEdgeEffect())
			backend = new CastHelper((byte) 12);
		else
			backend = new CastHelper((byte) 11);
	}

	public final Object effect;

	public EdgeEffectCompat(Context context) {
		Object eff = null;

		// Any kind other than 11 stores an EdgeEffect, and the casts in the other methods rely on
		// this.
		switch (backend.kind) {
		case 11:
			DrawablePair drawablePair = new DrawablePair();
			// Missing drawables are ignored, so either icon may stay null.
			try {
				int normalIconId = context.getResources().getIdentifier("overscroll_edge", "drawable", "android");
				drawablePair.normalIcon = context.getResources().getDrawable(normalIconId);
				int pressedIconId = context.getResources().getIdentifier("overscroll_glow", "drawable", "android");
				drawablePair.pressedIcon = context.getResources().getDrawable(pressedIconId);
			} catch (Throwable e) {
			}
			eff = drawablePair;
			break;
		default:
			eff = EdgeEffectFactory.create(context);
			break;
		}

		effect = eff;
	}

	public final boolean draw2(Canvas canvas) {
		boolean result = false;

		switch (backend.kind) {
		case 11:
			result = false;
			break;
		default:
			result = ((EdgeEffect) effect).draw(canvas);
			break;
		}

		return result;
	}

	public final boolean isFinished2() {
		boolean result = false;

		switch (backend.kind) {
		case 11:
			// With no platform effect there is nothing to animate, so this always reports
			// finished, and draw always reports nothing more to draw.
			result = true;
			break;
		default:
			result = ((EdgeEffect) effect).isFinished();
			break;
		}

		return result;
	}

	public final void onAbsorb2(int velocity) {
		switch (backend.kind) {
		case 11:
			break;
		default:
			((EdgeEffect) effect).onAbsorb(velocity);
			break;
		}
	}

	public final boolean onPull(float deltaDistance, float displacement) {
		return backend.pull(effect, deltaDistance, displacement);
	}

	public final boolean onRelease() {
		boolean result = false;

		switch (backend.kind) {
		case 11:
			result = false;
			break;
		default:
			EdgeEffect eff = ((EdgeEffect) effect);
			eff.onRelease();
			// The result tells the caller whether the glow has already ended after the release.
			result = eff.isFinished();
			break;
		}

		return result;
	}

	public final void storeEffect(int number) {
		backend.setColor(number, effect);
	}

	public final void setSize2(int width, int height) {
		switch (backend.kind) {
		case 11:
			break;
		default:
			((EdgeEffect) effect).setSize(width, height);
			break;
		}
	}
}
