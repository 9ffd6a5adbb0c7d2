/*
 * Serves as a per-entry callback for a UsbExplorer. For each FileEntry offered to isVpType, it
 * deletes the path formed from the stored name and the entry name. It passes along whether the
 * entry is a directory, the overwrite flag and the progress listener.
 */
package libs;

import com.fenbemex.ProgressListener;

public final class ProgressUpdateAction extends TypeProbe {
    public final UsbExplorer owner;
    public final String name;
    public final boolean overwrite;
    public final ProgressListener progressListener;

    public ProgressUpdateAction(UsbExplorer owner, String str, boolean z, ProgressListener progressListener) {
        super();
        this.owner = owner;
        this.name = str;
        this.overwrite = z;
        this.progressListener = progressListener;
    }

    @Override // libs.TypeProbe
    public final boolean isVpType(FileEntry fileEntry) {
        // The stored name is the prefix that the entry name is appended to.
        String sb = StringUtils2.concat(this.name, fileEntry.getName());
        boolean zSuper = fileEntry.isDirectory();
        boolean z = this.overwrite;
        ProgressListener progressListener = this.progressListener;
        this.owner.deleteEntry(progressListener, sb, zSuper, z);
        // Returning false means no entry is ever reported as matching, even after it has been
        // handled.
        return false;
    }
}
