package libs;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gathers the home folder's shortcuts into a backup: each becomes {"p": file path, "l": target,
 * "n": shown name, "d": external flag}, the form restorePreferences reads back. A file that is
 * not a readable shortcut is skipped.
 */
public final class JsonCollector {
    public final JSONArray out;
    public final byte kind;

    public JsonCollector(JSONArray out, byte kind) {
        this.out = out;
        this.kind = kind;
    }

    public final void add(File file) {
        try {
            FileEntry7 link = FileUtils.resolveShortcut(file.getPath());
            if (StringUtils2.isEmpty(link.linkTarget)) {
                return;
            }
            JSONObject item = new JSONObject();
            item.put("p", file.getPath());
            item.put("l", link.linkTarget);
            item.put("n", link.getDisplayName());
            item.put("d", link.remote);
            out.put(item);
        } catch (Throwable e) {
            AppLogger.debugTagged("SETTINGS", "Not a shortcut > " + file.getPath());
        }
    }
}
