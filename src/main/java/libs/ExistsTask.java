package libs;

/**
 * A listing probe. Kind 3 takes no entry, so the listing walks a whole folder: DlnaFileSystem uses
 * it to have every container id of a folder cached on the way to a deeper path.
 */
public final class ExistsTask extends TypeProbe {
    public final byte kind;

    public ExistsTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(FileEntry7 entry) {
        return false;
    }

    /** Kinds 0, 1 and 2 ask whether a folder has any entry: the first one ends the listing and is returned. */
    @Override
    public boolean isVpType(FileEntry7 entry) {
        return kind != 3;
    }
}
