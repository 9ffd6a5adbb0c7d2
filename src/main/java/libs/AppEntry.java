package libs;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One row of a menu, list dialog, combo or drawer: an id, an icon, a title and subtitle and the
 * caller's own values in data. MenuItemAdapter draws it; the flags below steer how.
 */
public class AppEntry {
    /** The id given at construction; itemId may be changed later. */
    public final int id;
    public int itemId;
    public Drawable icon, checkIcon, stateIcon, sideIcon;
    public CharSequence title, subtitle;
    public java.lang.Object[] data;
    public final int kind;
    public ArrayList children;
    public boolean checked, checkable, visible, hidden, centered, selectable, selected, highlighted;
    public boolean enabled = true, clickable = true, deletable = true;
    public int iconMargin;
    /** Max lines of the title when above 1. */
    public int position;
    /** Progress 0..1 drawn under the row; negative for none. */
    public float progress = -1f;
    /** Index of the entry in its menu resource, and whether it sits on the second bar. */
    public int order;
    public boolean secondary;

    public AppEntry(int id, Drawable icon, CharSequence title, CharSequence subtitle, java.lang.Object[] data, int kind, int flags) {
        this.id = id;
        this.itemId = id;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.data = data;
        this.kind = kind;
    }

    public AppEntry(int id, Drawable icon, CharSequence title, CharSequence subtitle, java.lang.Object[] data) {
        this(id, icon, title, subtitle, data, 0, 0);
    }

    public AppEntry(int id, Drawable icon, CharSequence title, CharSequence subtitle) {
        this(id, icon, title, subtitle, null, 0, 0);
    }

    public AppEntry(int id, Drawable icon, CharSequence title, java.lang.Object[] data) {
        this(id, icon, title, "", data, 0, 0);
    }

    public AppEntry(int id, Drawable icon, CharSequence title) {
        this(id, icon, title, "", null, 0, 0);
    }

    public AppEntry(int id, CharSequence title) {
        this(id, null, title, "", null, 0, 0);
    }

    /** Titled with the string resource of the same id. */
    public AppEntry(int id) {
        this(id, null, LocaleHelper.getString(id), "", null, 0, 0);
    }

    /** Null when data is missing or shorter than index + 1. */
    public final java.lang.Object getDataAt(int index) {
        if (data == null || index < 0 || index >= data.length) {
            return null;
        }
        return data[index];
    }

    public final java.lang.Object getData(int index) {
        return getDataAt(index);
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final CharSequence getTitle() {
        return title;
    }

    public final CharSequence getSubtitle() {
        return subtitle;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void assignIndex(int index, boolean secondary) {
        this.order = index;
        this.secondary = secondary;
    }

    /**
     * Changes whenever what the row shows changes, so a recycled view that showed the same id is
     * left as it is.
     */
    public final long getStableId() {
        int content = 17;
        content = 31 * content + (title == null ? 0 : title.toString().hashCode());
        content = 31 * content + (subtitle == null ? 0 : subtitle.toString().hashCode());
        content = 31 * content + System.identityHashCode(icon);
        content = 31 * content + (checked ? 1 : 0) + (enabled ? 2 : 0);
        java.lang.Object first = getDataAt(0);
        if (first instanceof FileEntry7) {
            content = 31 * content + first.hashCode();
        }
        return ((long) itemId << 32) ^ (content & 0xffffffffL);
    }

    @Override
    public String toString() {
        return title == null ? "" : title.toString();
    }
}
