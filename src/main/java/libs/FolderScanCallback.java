package libs;

import java.util.LinkedHashSet;

/**
 * The listing callback of an auto-tag run (AutoTagThread) for a selected folder: each audio file
 * (type 32768) in it joins the run's set, in listing order.
 */
public final class FolderScanCallback extends TypeProbe {
    public final FileEntry7 folder;
    public final LinkedHashSet<FileEntry7> files;
    public final byte kind;

    public FolderScanCallback(FileEntry7 folder, LinkedHashSet<FileEntry7> files, byte kind) {
        this.folder = folder;
        this.files = files;
        this.kind = kind;
    }

    @Override
    public boolean isVpType(FileEntry7 entry) {
        if (!entry.isDirectory && entry.category == 32768L) {
            files.add(entry);
        }
        return false;
    }
}
