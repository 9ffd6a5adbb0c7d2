package libs;

/**
 * The kind chooses what isVpType does with the payload. Every path returns false.
 */
public final class DeferredAction extends TypeProbe {
    public final int index;
    public final java.lang.Object payload;
    public final ActionListener target;
    public final byte kind;

    public DeferredAction(ActionListener target, java.lang.Object payload, int index, byte by) {
        this.kind = by;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final boolean isVpType(FileEntry7 fileEntry7) {
        switch (this.kind) {
            case 0:
                // Kind 0: the payload must be a File. A failed copy returns before any mode, owner
                // or listener change.
                FileEntry7 a = RootAccess.get2().copyTo(fileEntry7, ((java.io.File) this.payload).getPath());
                if (a == null) {
                    return false;
                }
                RootAccess a2 = RootAccess.get2();
                java.lang.String str = a.path;
                // Directories and files get different modes. Both the owner and the group are set
                // to index.
                if (fileEntry7.isDirectory) {
                    a2.chmod(771, str);
                } else {
                    a2.chmod(660, str);
                }
                RootAccess a3 = RootAccess.get2();
                a3.chown(a.path, true, this.index, this.index);
                this.target.onEntryAdded(a);
                return false;
            default:
                // Other kinds: the payload must be a CancelToken.
                this.target.handleEntry(fileEntry7, (CancelToken) this.payload, this.index);
                return false;
        }
    }
}
