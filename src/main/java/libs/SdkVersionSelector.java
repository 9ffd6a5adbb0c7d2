/*
 * Chooses one drawable-compat class at class load from the SDK level, checked from the highest
 * level down: 23, 21, 19, 17 and 11 each get their own class and older levels a kind-10
 * CastHelper; e.g. SDK 22 gets DrawableCompatApi21.
 */
package libs;

import android.os.Build;

public abstract class SdkVersionSelector {
	public static CastHelper impl;

	static {
		int v = Build.VERSION.SDK_INT;
		if (v >= 23) {
			impl = new DrawableCompatApi23();
		} else if (v >= 21) {
			impl = new DrawableCompatApi21();
		} else if (v >= 19) {
			impl = new DrawableCompatApi19();
		} else if (v >= 17) {
			impl = new DrawableCompatJbMr1();
		} else if (v >= 11) {
			impl = new DrawableCompatApi11();
		} else {
			impl = new CastHelper((byte) 10);
		}

	}
}
