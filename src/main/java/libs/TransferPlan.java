package libs;

import com.fenbemex.AppImpl;

/**
 * How one item reaches the target folder. A move on the source's own file system is a rename;
 * any other transfer is a copy, after which a move deletes the source.
 */
public final class TransferPlan {
    public final boolean local;
    public final FileEntry7 source;
    public final java.lang.String targetPath;
    public final AbstractFileSystem target;
    /** A rename may be tried: the target lies on the source's file system. */
    public boolean renameAllowed;
    /** The item goes by rename; cleared when the file system refuses one. */
    public boolean useRename;

    public TransferPlan(boolean local, FileEntry7 source, java.lang.String targetPath, AbstractFileSystem target) {
        this.local = local;
        this.source = source;
        this.targetPath = targetPath;
        this.target = target;
        AbstractFileSystem own = source.getFileSystem();
        // Two local paths share one file system only on the same mount.
        this.renameAllowed = own != null && (target == null || own == target) && targetPath != null
                && (!local || AppImpl.volumeRegistry.getMountForPath(source.path) == AppImpl.volumeRegistry.getMountForPath(targetPath));
        this.useRename = this.renameAllowed;
    }
}
