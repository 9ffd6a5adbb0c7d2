package libs;

import android.graphics.Typeface;

/**
 * Base of the filters and visitors that a directory listing hands each entry to. The visit
 * callbacks answer true to end the listing; by default they go on. The name and entry filters
 * accept everything, and the option flags are off.
 */
public abstract class TypeProbe extends BaseAction {

    // ---- BaseAction's checks, as a listing that takes a BaseAction asks them

    @Override
    public boolean isNotWaitingCondition(FileEntry7 entry) {
        return onEntry(entry);
    }

    @Override
    public boolean isLegacyConfig(String name, boolean isFolder) {
        return accepts(name, isFolder);
    }

    @Override
    public boolean isTokenMatcher() {
        return hasFilter();
    }

    // ---- visits: true ends the listing

    public boolean isVpType(FileEntry7 entry) {
        return false;
    }

    public boolean isVpType(FileEntry entry) {
        return false;
    }

    public boolean onEntry(FileEntry7 entry) {
        return isVpType(entry);
    }

    /** Visit by name only, before an entry exists for it. */
    public boolean isZ42Type(String name, boolean isFolder) {
        return false;
    }

    // ---- filters

    public boolean accepts(String name, boolean isFolder) {
        return true;
    }

    public boolean acceptsName(String name, boolean isFolder) {
        return accepts(name, isFolder);
    }

    public boolean matchesName(String name, boolean isFolder) {
        return accepts(name, isFolder);
    }

    public boolean accept(FileEntry7 entry) {
        return true;
    }

    public boolean accept(FileEntry entry) {
        return true;
    }

    public boolean accepts(FileEntry7 entry) {
        return accept(entry);
    }

    public boolean acceptsEntry(FileEntry7 entry) {
        return accept(entry);
    }

    public boolean matches(FileEntry7 entry) {
        return accept(entry);
    }

    public boolean isRar(FileEntry7 entry) {
        return false;
    }

    // ---- options

    /** Whether accepts() filters at all; without a filter callers skip it. */
    public boolean hasFilter() {
        return false;
    }

    public boolean hasNameFilter() {
        return hasFilter();
    }

    public boolean isXlType() {
        return false;
    }

    public boolean isNotYl() {
        return false;
    }

    public boolean isGkStyle() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isMet() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public boolean canShowDialog() {
        return false;
    }

    public boolean checksRoot() {
        return false;
    }

    public boolean skipsIndex() {
        return false;
    }

    /** The font in a local font file; null when it can't be read. */
    public static Typeface loadTypeface(FileEntry7 entry) {
        try {
            return Typeface.createFromFile(entry.path);
        } catch (Throwable th) {
            return null;
        }
    }
}
