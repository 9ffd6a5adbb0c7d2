package libs;

import android.view.View;

/**
 * On KitKat (API 19-20, DeviceInfo.needsInsetFix) the drawer lies under translucent system bars;
 * letting it fit the system windows pads it clear of them.
 */
public final class InsetHelper {
	private InsetHelper() {
	}

	public static void apply(View view) {
		view.setFitsSystemWindows(true);
	}
}
