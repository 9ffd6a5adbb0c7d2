package libs;

/**
 * Jobs of the main menu run under TaskRunner's waiting dialog. Kind 3 (sync) drops what the
 * folder's network file system has cached, so the reload that follows asks the server again.
 * Kind 4 (folder properties off local storage) reads the folder's entry afresh from its file
 * system, then opens the properties through BrowseDrawerController.postOpen.
 */
public final class BrowseTaskRunner implements ResultListener {
    public final BrowseDrawerController host;
    public final Object target;
    public final Object value;
    public final byte kind;

    public BrowseTaskRunner(BrowseDrawerController host, AbstractFileSystem fileSystem, BrowseGridView grid, byte kind) {
        this.host = host;
        this.target = fileSystem;
        this.value = grid;
        this.kind = kind;
    }

    public BrowseTaskRunner(BrowseDrawerController host, BaseFileModel model, FileEntry7 entry, byte kind) {
        this.host = host;
        this.target = model;
        this.value = entry;
        this.kind = kind;
    }

    @Override
    public final void onResult(ByteProgressListener listener) {
        try {
            if (kind == 3) {
                AbstractFileSystem fileSystem = (AbstractFileSystem) target;
                if (fileSystem instanceof NetFileSystem && ((NetFileSystem) fileSystem).engine != null) {
                    BaseHttp engine = ((NetFileSystem) fileSystem).engine;
                    synchronized (engine.itemCache) {
                        engine.itemCache.clear();
                    }
                }
                BrowseGridView grid = (BrowseGridView) value;
                host.activity.runOnUiThread(() -> host.reload(grid));
                return;
            }
            FileEntry7 entry = (FileEntry7) value;
            AbstractFileSystem fileSystem = entry.getFileSystem();
            FileEntry7 fresh = fileSystem != null ? fileSystem.getEntry(entry.path) : null;
            host.postOpen((BaseFileModel) target, fresh != null ? fresh : entry);
        } catch (Throwable e) {
            AppLogger.errorTagged("BrowseTaskRunner", StringUtils2.getStackTrace(e));
            ToastUtils.showError(StringUtils2.describe(e));
        }
    }
}
