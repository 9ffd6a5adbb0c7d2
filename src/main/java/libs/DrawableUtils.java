package libs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Drawable helpers. */
public final class DrawableUtils {
	private DrawableUtils() {
	}

	/** The bitmap as a drawable at the app's display density, or null for no bitmap. */
	public static Drawable fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(AppUtils4.context.getResources(), bitmap);
	}
}
