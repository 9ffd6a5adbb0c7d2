package libs;

import android.graphics.Outline;
import android.view.View;

/**
 * Round outlines: the circle that fits a view, and clipping a view to its outline.
 */
public final class OutlineHelper {
	private OutlineHelper() {
	}

	/**
	 * The largest circle centred in width x height.
	 */
	public static void applyClip(Outline outline, int width, int height) {
		int d = Math.min(width, height);
		int left = (width - d) / 2;
		int top = (height - d) / 2;
		outline.setOval(left, top, left + d, top + d);
	}

	public static void applyOutline(View view) {
		view.setClipToOutline(true);
		view.invalidateOutline();
	}
}
