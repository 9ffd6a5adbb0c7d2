/*
 * Chooses one modifier checker at class load, MetaKeyCompat when FeatureFlags2.isMetaKeyApi() is
 * true and otherwise a kind-21 CastHelper; hasNoModifiers hands it the event's meta state.
 */
package libs;

import android.view.KeyEvent;

public abstract class KeyMetaHelper {
	public static CastHelper impl;

	public KeyMetaHelper() {
	}

	static {

		if (FeatureFlags2.isMetaKeyApi()) {
			impl = new MetaKeyCompat();
		} else {
			impl = new CastHelper((byte) 21);
		}
	}

	public static boolean hasNoModifiers(KeyEvent event) {
		return impl.hasNoModifiers(event.getMetaState());
	}
}
