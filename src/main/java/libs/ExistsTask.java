package libs;

/**
 * A listing probe that takes no entry, so the listing walks a whole folder: kind 3 is what
 * DlnaFileSystem uses to have every container id of a folder cached on the way to a deeper path.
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
}
