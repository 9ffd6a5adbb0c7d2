/*
 * Inset implementation over a platform WindowInsets. It produces new WindowInsetsCompat wrappers
 * from the consumed stable or system-window insets, and it builds stable insets as a Rect2 that is
 * cached until replaced.
 */
package libs;

import android.view.WindowInsets;

public class WindowInsetsCompatImpl extends WindowInsetsImplBase {
	public Rect2 stableInsets = null;

	public WindowInsetsCompatImpl(WindowInsetsCompat source, WindowInsets insets) {
		super(source, insets);
	}

	@Override
	public final WindowInsetsCompat getStableInsets() {
		// A null source is passed, so the wrapper is built only from the consumed platform insets.
		return WindowInsetsCompat.wrap(null, platformInsets.consumeStableInsets());
	}

	@Override
	public final WindowInsetsCompat getRootInsets() {
		return WindowInsetsCompat.wrap(null, platformInsets.consumeSystemWindowInsets());
	}

	@Override
	public final Rect2 getStableInsetsFull() {
		// The Rect2 is created from the four platform stable insets on first call and stored.
		// Later calls return the cached value, or whatever setStableInsets last stored.
		Rect2 result = stableInsets;
		if (result == null) {
			result = Rect2.of(platformInsets.getStableInsetLeft(), platformInsets.getStableInsetTop(), platformInsets.getStableInsetRight(), platformInsets.getStableInsetBottom());
			this.stableInsets = result;
		}
		return result;
	}

	@Override
	public final boolean isVisible() {
		return platformInsets.isConsumed();
	}

	@Override
	public void setStableInsets(Rect2 stableInsets) {
		// Replaces the cached value, so getStableInsetsFull rebuilds from the platform only if
		// null is stored here.
		this.stableInsets = stableInsets;
	}
}
