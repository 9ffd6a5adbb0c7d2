/*
 * Visits file entries and appends a JSON object for each one that FileListLoader.isVisible
 * accepts, passing it the negated skipHidden flag. All objects go into one shared array, and the
 * visitor signals a stop once the array holds more than 1000 items. A JSONException is rethrown
 * unchecked through a generic cast.
 */
package libs;

import com.fenbemex.AppImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileEntryJsonWriter extends TypeProbe {
    public final JSONArray output;
    /**
     * Holds the last object built; it is replaced for each accepted entry.
     */
    public JSONObject entry;
    public final boolean skipHidden;

    public FileEntryJsonWriter(JSONArray output, boolean skipHidden) {
        this.skipHidden = skipHidden;
        this.output = output;
    }

    @Override
    public final boolean isVpType(FileEntry7 fileEntry) {
        try {
            if (FileListLoader.isVisible(fileEntry, !skipHidden)) {
                entry = new JSONObject();
                entry.put("id", Math.abs(fileEntry.id));
                entry.put("name", fileEntry.getName());
                entry.put("path", fileEntry.path);
                entry.put("date", fileEntry.date);
                entry.put("date_str", fileEntry.formatDate(AppImpl.storage.getDateFormat() != null, true, false));
                entry.put("dir", fileEntry.directory);
                entry.put("icon", IconProvider.getIcon(fileEntry));
                entry.put("link_to", fileEntry.linkTo);
                // Directories get no size or thumb keys, and their size_str is the directory sign
                // rather than a formatted size.
                if (!fileEntry.directory) {
                    entry.put("size", fileEntry.size);
                    entry.put("thumb", String.valueOf(fileEntry.getThumbnail()));
                }
                entry.put("size_str", fileEntry.directory ? LocaleHelper.getDirSign() : DisplayUtils.formatSizeDecimal(2, fileEntry.size));
                // Without stored permissions a default is written: rwxrwx--- for directories and
                // rw-rw---- for files.
                entry.put("rights", fileEntry.permissions != null ? fileEntry.permissions.flags : fileEntry.directory ? "rwxrwx---" : "rw-rw----");
                output.put(entry);
                if (output.length() > 1000) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
