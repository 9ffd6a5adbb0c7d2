package libs;

import java.util.ArrayList;

/**
 * A listing probe that keeps every entry of the folder it is handed to: FileStateTracker lists an
 * app's own folders (its data folder, its cache and its files and media folders on each storage)
 * into one list this way. It takes no entry, so the listing goes through the whole folder.
 */
public final class PathCollector extends TypeProbe {
    /** The category of the listing the entries are collected for; 0 when none is given. */
    public final long category;
    public final ArrayList files;
    public final byte kind;

    public PathCollector(ArrayList files, byte kind) {
        this(0L, files, kind);
    }

    public PathCollector(long category, ArrayList files, byte kind) {
        this.category = category;
        this.files = files;
        this.kind = kind;
    }

    @Override
    public boolean isVpType(FileEntry7 entry) {
        synchronized (files) {
            // Kind 3 keeps the names (the ABI folders under an apk's lib/), the other kinds the entries.
            files.add(kind == 3 ? entry.getName() : entry);
        }
        return false;
    }
}
