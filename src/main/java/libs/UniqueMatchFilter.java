/*
 * Archive-entry probe that fills the collector's cache as a side effect. It stores the first
 * non-directory entry whose path equals the collector's path. It also stores every entry whose
 * name is the prefix followed only by digits. isRar returns false on every path.
 */
package libs;

import android.text.TextUtils;

import java.util.Map;

public final class UniqueMatchFilter extends TypeProbe {
    /**
     * Set after the exact path match so that a later entry with the same path is not stored as the
     * exact match.
     */
    public boolean found;
    public final ZipManager collector;
    public final String prefix;

    @Override
    public final boolean isGkStyle() {
        return false;
    }

    @Override
    public final boolean isRar(FileEntry7 entry) {
        Map p0 = this.collector.cache;
        String path = this.collector.path;

        if (!entry.isDirectory) {
            if (!this.found && entry.getPath().equals(path)) {
                p0.put(path, entry);
                this.found = true;
                // Returning here means the exact match is not also tested against the prefix rule.
                return false;
            }

            // Entries named prefix + digits only
            if (entry.name.startsWith(this.prefix) && !entry.name.equalsIgnoreCase(this.prefix)) {
                if (TextUtils.isDigitsOnly(entry.name.substring(this.prefix.length()))) {
                    p0.put(entry.getPath(), entry);
                }
            }
        }

        return false;
    }

    public UniqueMatchFilter(ZipManager collector, String prefix) {
        super();
        this.collector = collector;
        this.prefix = prefix;
    }
}
