/*
 * Static one-call wrappers around platform APIs. Four set a Paint to one fixed BlendMode each; two
 * copy system or stable insets into a WindowInsets.Builder.
 */
package libs;

import android.graphics.BlendMode;
import android.graphics.Insets;
import android.graphics.Paint;
import android.view.WindowInsets;

public abstract class BlendModeCompat {

	public static void applyScreenBlend(Paint paint)
	{
		paint.setBlendMode(BlendMode.SCREEN);
	}

	/**
	 * Sets only the system window insets on the builder.
	 */
	public static void applySystemInsets(WindowInsets.Builder localBuilder, Insets systemInsets) {
		localBuilder.setSystemWindowInsets(systemInsets);
	}

	public static void applyOverlayBlend(Paint paint)
	{
		paint.setBlendMode(BlendMode.OVERLAY);
	}

	public static void applyStableInsets(WindowInsets.Builder localBuilder, Insets stableInsets) {
		localBuilder.setStableInsets(stableInsets);
	}

	public static void applyDarkenBlend(Paint paint)
	{
		paint.setBlendMode(BlendMode.DARKEN);
	}

	public static void applyLightenBlend(Paint paint)
	{
		paint.setBlendMode(BlendMode.LIGHTEN);
	}

}
