/*
 * Key for one list item that pairs two file entries with a mode and a timestamp, plus a display
 * string built lazily.
 */
package libs;

import android.graphics.Point;

import java.util.HashSet;

public final class ListItemKey
{
    public final FileEntry7 first;
    public final FileEntry7 second;
    public final long lastModified;
    public final int mode;
    public final HashSet pending = new HashSet();
    public final Point size = new Point();
    public boolean visible = true;
    public String cachedString;

    public ListItemKey(FileEntry7 first, FileEntry7 second, int mode, long lastModified)
    {
        this.first = first;
        this.second = second;
        this.lastModified = lastModified;
        this.mode = mode;
    }

    @Override
    public final int hashCode()
    {
        // Uses the first entry's hashId, or the identity hash when first is null. equals is not
        // overridden, so hash lookups still match only the same object.
        return first != null ? first.hashId : super.hashCode();
    }

    @Override
    public final String toString()
    {
        // The string is built on the first call and reused, so later changes to size or to the
        // current locale do not show in it.
        if (this.cachedString == null)
        {
            String formatted = LocaleHelper.formatCount(this.size, false);
            this.cachedString = LocaleHelper.getStringFor(this.mode, LocaleHelper.currentLocale, formatted);
        }
        return this.cachedString;
    }
}
