/*
 * Forwards a child drawable's invalidate, schedule and unschedule callbacks to the owning
 * PanelAnimator, so the child's redraw requests and timed frames act on the owner itself.
 */
package libs;

import android.graphics.drawable.Drawable;

public final class DrawableCallbackDelegate implements Drawable.Callback {

    public final PanelAnimator owner;

	public DrawableCallbackDelegate(PanelAnimator loadingAnimatable) {
		this.owner = loadingAnimatable;
	}

	@Override
	public final void invalidateDrawable(Drawable who) {
		owner.invalidateSelf();
	}

	@Override
	public final void scheduleDrawable(Drawable who, Runnable what, long when) {
		owner.scheduleSelf(what, when);
	}

	@Override
	public final void unscheduleDrawable(Drawable who, Runnable what) {
		owner.unscheduleSelf(what);
	}
}
