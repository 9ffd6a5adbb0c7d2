/*
 * Holds a single Android Bitmap in a final field.
 */
package libs;

import android.graphics.Bitmap;

public final class BitmapHolder2 {
	public final Bitmap bitmap;

	public BitmapHolder2(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
