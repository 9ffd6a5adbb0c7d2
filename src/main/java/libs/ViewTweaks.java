package libs;

import android.os.Build;
import android.view.View;

/**
 * Turns off the default focus highlight (API 26) of the app's scrolling views, which draw their
 * own selection.
 */
public final class ViewTweaks {
	private ViewTweaks() {
	}

	public static void apply(View view) {
		if (Build.VERSION.SDK_INT >= 26) {
			view.setDefaultFocusHighlightEnabled(false);
		}
	}
}
