package libs;

import java.util.Set;

/**
 * Background job over a set of entries. Kind 4 puts newly granted storage volumes on the home
 * page, each under its name; secondary marks a grant for a volume other than the primary one.
 */
public final class FileTaskRunnable implements Runnable {
    public final Set entries;
    public final boolean secondary;
    public final byte kind;

    public FileTaskRunnable(Set entries, boolean secondary, byte kind) {
        this.entries = entries;
        this.secondary = secondary;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 4) {
            for (Object o : this.entries) {
                FileEntry7 volume = (FileEntry7) o;
                UriDatabase.createFromPath(volume.getName(), volume.getPath());
            }
        }
    }
}
