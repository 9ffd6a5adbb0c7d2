package libs;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the multidex installer (androidx.multidex's MultiDex.install), which Maven can't
 * take as a plain jar. On a VM that loads every dex file of the APK itself (ART, API 21 and up,
 * the app's minimum) there is nothing to install, which is what the library does there too.
 */
public final class ApplicationInitializer {
	private ApplicationInitializer() {
	}

	public static void init(Context context) {
		String version = System.getProperty("java.vm.version");
		if (version == null || !version.matches("([2-9]|\\d{2,})\\..*")) {
			Log.w("MultiDex", "VM " + version + " has no multidex support; secondary dex files are not loaded");
		}
	}
}
