/*
 * Routes Drawable callbacks to a ParentView. Invalidation repaints only the drawable's bounds, and
 * scheduled runnables go to the view's handler with the drawable as the token.
 */
package libs;

import android.graphics.drawable.Drawable;

public final class DrawableCallbackAdapter implements Drawable.Callback {
    public final ParentView view;

    public DrawableCallbackAdapter(final ParentView view) {
        this.view = view;
    }

    public final void invalidateDrawable(final Drawable drawable) {
        view.invalidate(drawable.getBounds());
    }

    public final void scheduleDrawable(final Drawable drawable, final Runnable runnable, final long delay) {
        // Drawable.Callback passes an absolute uptime in milliseconds here, not a delay, which is
        // what postAtTime expects.
        view.getHandler().postAtTime(runnable, drawable, delay);
    }

    public final void unscheduleDrawable(final Drawable drawable, final Runnable runnable) {
        // Because the drawable is the token, only this drawable's posts of that runnable are
        // removed.
        view.getHandler().removeCallbacks(runnable, drawable);
    }
}
