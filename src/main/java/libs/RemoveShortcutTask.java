package libs;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import com.fenbemex.beta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops the launcher shortcuts that open a location which is no longer bookmarked: dynamic ones
 * are removed, pinned ones are disabled. A shortcut matches as in PinnedShortcuts, by its intent's
 * data naming the location. Before API 25 there are none.
 */
public final class RemoveShortcutTask implements Runnable {
    public final byte kind;
    public final String uri;

    public RemoveShortcutTask(byte kind, String uri) {
        this.kind = kind;
        this.uri = uri;
    }

    @Override
    public void run() {
        if (DeviceInfo.sdkInt() < 25 || StringUtils2.isEmpty(uri)) {
            return;
        }
        try {
            ShortcutManager manager = AppUtils4.appContext.getSystemService(ShortcutManager.class);
            List<String> dynamicIds = matchingIds(manager.getDynamicShortcuts());
            if (!dynamicIds.isEmpty()) {
                manager.removeDynamicShortcuts(dynamicIds);
            }
            if (DeviceInfo.sdkInt() >= 26) {
                List<String> pinnedIds = matchingIds(manager.getPinnedShortcuts());
                if (!pinnedIds.isEmpty()) {
                    manager.disableShortcuts(pinnedIds, LocaleHelper.getString(R.string.not_possible));
                }
            }
        } catch (Throwable e) {
            AppLogger.errorFormat("SHCUT", "REMOVE", StringUtils.stackTraceOf(e));
        }
    }

    private List<String> matchingIds(List<ShortcutInfo> shortcuts) {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcuts) {
            Intent intent = shortcut.getIntent();
            String data = intent == null ? null : intent.getDataString();
            if (data != null && (data.endsWith(uri) || Uri.decode(data).endsWith(uri))) {
                ids.add(shortcut.getId());
            }
        }
        return ids;
    }
}
