/*
 * Collects directory entries into shared lists and reports true once the gathered URIs and names,
 * parcelled into a Bundle, reach a size threshold.
 */
package libs;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UriBatchLimiter extends TypeProbe {
    public final FileEntry7 parent;
    public final ArrayList folders;
    public final ArrayList files;
    public final ArrayList uris;
    public final ArrayList names;
    public final java.lang.String path;
    public final AtomicBoolean cancelled;
    public final int limit;

    public UriBatchLimiter(FileEntry7 parent, ArrayList folders, ArrayList files, ArrayList uris, ArrayList names, java.lang.String path, AtomicBoolean cancelled, int limit) {
        this.parent = parent;
        this.folders = folders;
        this.files = files;
        this.uris = uris;
        this.names = names;
        this.path = path;
        this.cancelled = cancelled;
        this.limit = limit;
    }

    @Override
    public final boolean isVpType(FileEntry7 entry) {
        boolean z;
        AtomicBoolean cancelled = this.cancelled;
        int limit = this.limit;
        boolean collected = IntentHelper.collectMatchingItem(this.parent, entry, this.folders, this.files, this.uris, this.names, this.path, cancelled, limit);
        int size = this.uris.size();
        // The measurement runs only when an entry was just collected and the URI count is a
        // multiple of 50, e.g. at 50, 100 and 150.
        if (collected && size % 50 == 0) {
            android.os.Bundle bundle = new android.os.Bundle();
            // The lists are copied, so the measured bundle is a snapshot of their current
            // contents.
            bundle.putParcelableArrayList("uris", new ArrayList(this.uris));
            bundle.putStringArrayList("names", new ArrayList(this.names));
            // Every 50 entries, report true once the parcelled batch reaches 200 KB
            if (ViewUtils.getBundleSize(bundle) >= 200 * 1024) {
                z = true;
                return z;
            }
        }
        z = false;
        return z;
    }
}
