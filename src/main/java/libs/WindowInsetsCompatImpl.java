package libs;

import android.view.WindowInsets;

public class WindowInsetsCompatImpl extends WindowInsetsImplBase {
	public EdgeInsets stableInsets = null;

	public WindowInsetsCompatImpl(InsetsCompat source, WindowInsets insets) {
		super(source, insets);
	}

	@Override
	public final InsetsCompat consumeStableInsets() {
		return InsetsCompat.wrap(null, platformInsets.consumeStableInsets());
	}

	@Override
	public final InsetsCompat consumeSystemWindowInsets() {
		return InsetsCompat.wrap(null, platformInsets.consumeSystemWindowInsets());
	}

	/**
	 * Built from the platform stable insets on first call and cached. setStableInsets replaces the
	 * cache, and null makes the next call rebuild it.
	 */
	@Override
	public final EdgeInsets getStableInsets() {
		EdgeInsets result = stableInsets;
		if (result == null) {
			result = EdgeInsets.of(platformInsets.getStableInsetLeft(), platformInsets.getStableInsetTop(), platformInsets.getStableInsetRight(), platformInsets.getStableInsetBottom());
			this.stableInsets = result;
		}
		return result;
	}

	@Override
	public final boolean isConsumed() {
		return platformInsets.isConsumed();
	}

	@Override
	public void setStableInsets(EdgeInsets stableInsets) {
		this.stableInsets = stableInsets;
	}
}
