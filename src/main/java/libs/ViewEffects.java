package libs;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/** Touch feedback drawn over a view. */
public final class ViewEffects {
	private ViewEffects() {
	}

	/**
	 * Gives the view the platform's pressed ripple as its foreground, so it shows over an image or
	 * a background colour set later. Views before API 23 have no foreground and stay as they are.
	 */
	public static void applyRipple(View view) {
		Drawable ripple = ThemeUtils.selectableBackground;
		if (ripple != null && Build.VERSION.SDK_INT >= 23 && ripple.getConstantState() != null) {
			view.setForeground(ripple.getConstantState().newDrawable().mutate());
			view.setClickable(true);
		}
	}
}
