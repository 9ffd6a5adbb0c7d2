package libs;

import com.fenbemex.beta.R;

import java.io.File;
import java.util.LinkedHashSet;

/**
 * The main menu's "send log" (kind 4, on BrowseDrawerController.logThread): the pending log lines
 * are written out and the log file closed, then the log files are shared like any selection, on
 * the UI thread (kind 5). No log file: a "failed" toast.
 */
public final class LogSender implements Runnable {
    public final BrowseDrawerController host;
    public final byte kind;
    public LinkedHashSet files;
    public String folder;

    public LogSender(BrowseDrawerController host, byte kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 4) {
            host.shareFiles(files, folder);
            return;
        }
        AppLogger.waitAndClose();
        File dir = AppLogger.resolveLogDir(false);
        File[] logs = AppLogger.listLogFiles(dir);
        if (logs == null || logs.length == 0) {
            ToastUtils.showError(R.string.failed);
            return;
        }
        LogSender share = new LogSender(host, (byte) 5);
        share.files = new LinkedHashSet();
        share.folder = dir.getPath();
        for (File log : logs) {
            share.files.add(FileEntry7.create(log.getPath(), "", EncryptionChecker.localRoot, false));
        }
        host.activity.runOnUiThread(share);
    }
}
