package libs;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the launcher holds a shortcut of this app, pinned or in the app's own list, that opens
 * the given location: its intent's data names it. Before API 25 there are none to ask about.
 */
public final class PinnedShortcuts {
	private PinnedShortcuts() {
	}

	public static boolean contains(String uri) {
		if (DeviceInfo.sdkInt() < 25 || StringUtils2.isEmpty(uri)) {
			return false;
		}
		try {
			ShortcutManager manager = AppUtils4.appContext.getSystemService(ShortcutManager.class);
			List<ShortcutInfo> shortcuts = new ArrayList<>(manager.getDynamicShortcuts());
			if (DeviceInfo.sdkInt() >= 26) {
				shortcuts.addAll(manager.getPinnedShortcuts());
			}
			for (ShortcutInfo shortcut : shortcuts) {
				Intent intent = shortcut.getIntent();
				String data = intent == null ? null : intent.getDataString();
				if (data != null && (data.contains(uri) || Uri.decode(data).contains(uri))) {
					return true;
				}
			}
		} catch (Throwable e) {
			AppLogger.errorFormat("SHCUT", "PINNED", StringUtils.stackTraceOf(e));
		}
		return false;
	}
}
