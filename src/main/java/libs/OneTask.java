package libs;

import com.fenbemex.beta.R;

/**
 * The main menu's "rewrite" of a zip (kind 16), under TaskRunner's waiting dialog: the archive is
 * written anew through its file system's updateArchive, then "done" or the error is shown.
 */
public final class OneTask implements ResultListener {
    public final AbstractFileSystem fileSystem;
    public final byte kind;

    public OneTask(AbstractFileSystem fileSystem, byte kind) {
        this.fileSystem = fileSystem;
        this.kind = kind;
    }

    @Override
    public final void onResult(ByteProgressListener listener) {
        try {
            fileSystem.updateArchive(listener);
            ToastUtils.show(R.string.done);
        } catch (Throwable e) {
            AppLogger.errorTagged("REWRITE", StringUtils2.getStackTrace(e));
            ToastUtils.showError(StringUtils2.describe(e));
        }
    }
}
