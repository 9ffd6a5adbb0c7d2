package libs;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The list selector that SelectorListView wraps around the one it is given: while enabled is
 * false it neither draws nor takes on new states, so the list can switch its selector off.
 */
public final class SwitchableSelectorDrawable extends Drawable implements Drawable.Callback {
	public boolean enabled = true;
	private final Drawable wrapped;

	public SwitchableSelectorDrawable(Drawable wrapped) {
		this.wrapped = wrapped;
		wrapped.setCallback(this);
	}

	@Override
	public void draw(Canvas canvas) {
		if (enabled) {
			wrapped.draw(canvas);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		wrapped.setBounds(bounds);
	}

	@Override
	public boolean isStateful() {
		return wrapped.isStateful();
	}

	@Override
	public boolean setState(int[] stateSet) {
		return enabled && wrapped.setState(stateSet);
	}

	@Override
	public int[] getState() {
		return wrapped.getState();
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		return enabled && super.setVisible(visible, restart) | wrapped.setVisible(visible, restart);
	}

	@Override
	public void jumpToCurrentState() {
		wrapped.jumpToCurrentState();
	}

	@Override
	public Drawable getCurrent() {
		return wrapped.getCurrent();
	}

	@Override
	public boolean getPadding(Rect padding) {
		return wrapped.getPadding(padding);
	}

	@Override
	public void setHotspot(float x, float y) {
		if (enabled) {
			wrapped.setHotspot(x, y);
		}
	}

	@Override
	public void setHotspotBounds(int left, int top, int right, int bottom) {
		if (enabled) {
			wrapped.setHotspotBounds(left, top, right, bottom);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		wrapped.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		wrapped.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return wrapped.getOpacity();
	}

	@Override
	public int getIntrinsicWidth() {
		return wrapped.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return wrapped.getIntrinsicHeight();
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		invalidateSelf();
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		scheduleSelf(what, when);
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		unscheduleSelf(what);
	}
}
