package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

import java.util.Properties;

/**
 * Starts a queued copy, move or extract job (BrowseDrawerController.executeTask, actions 1, 2 and 5)
 * on a worker thread, since giving it a destination may open that folder's file system; an extract
 * first asks how, in the dialog whose OK is ExtractClickListener. A job that cannot start is
 * reported on the browse screen.
 */
public final class CopyTaskRunnable implements Runnable {
    public final TaskExecutor executor;
    public final ArchiveJob job;
    public final BrowseActivity owner;
    public final Properties properties;
    public final String path;
    public final AbstractFileSystem fileSystem;

    public CopyTaskRunnable(TaskExecutor executor, ArchiveJob job, BrowseActivity owner, Properties properties, String path,
            AbstractFileSystem fileSystem) {
        this.executor = executor;
        this.job = job;
        this.owner = owner;
        this.properties = properties;
        this.path = path;
        this.fileSystem = fileSystem;
    }

    @Override
    public final void run() {
        try {
            // The archive's own Extract (RenameTask) names the folder and asks nothing: force_extract.
            if (job.action == 5 && (properties == null || properties.getProperty("force_extract") == null)) {
                askExtract();
                return;
            }
            executor.execute(job, path, fileSystem, properties);
        } catch (Throwable e) {
            Logger3.error("ExecuteUtil", StringUtils.stackTrace(e));
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(owner, com.fenbemex.beta.R.string.failed, 0, false);
                }
            });
        }
    }

    /**
     * Opens the (first) archive here, off the UI thread, and then shows the extract dialog: a separate or
     * the current folder, a key only for an encrypted archive (tried on its first encrypted file),
     * delete source and remember, preset from the choice remembered in EXTRACT_REM_KEY ("radioId,key,deleteSource").
     */
    private void askExtract() {
        FileEntry7 source = (FileEntry7) job.items.iterator().next();
        final AbstractFileSystem archive = EncryptionChecker.open(source.getPath(), null, true, true);
        final FileEntry7 entry = archive.isEncryptedPath(source.getPath()) ? findEncrypted(archive, source.getPath()) : null;
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] remembered = AppImpl.storage.getCustomKey("EXTRACT_REM_KEY", "").split(",", -1);
                boolean remember = remembered.length == 3;
                MessageDialog dialog = new MessageDialog(owner, ResourceStrings.get(R.string.extract), null, 0);
                CheckGroup group = dialog.addRadioGroup(null, null, true, R.string.separate_folder, R.string.current_folder);
                if (remember) {
                    group.check(AppUtils4.parseIntOr(R.string.separate_folder, remembered[0]));
                }
                if (entry != null) {
                    dialog.addInputTo(R.string.enter_key, 129, remember ? AppUtils3.decryptWithDefault(remembered[1], true) : null,
                            null, -1, -1, true, true);
                }
                dialog.addCheckBoxResWithListener(R.string.delete_source, remember && "true".equals(remembered[2]), null);
                dialog.addCheckBoxResWithListener(R.string.remember, remember, null);
                dialog.positiveListener = new ExtractClickListener(executor, group, properties, job, path, fileSystem, dialog, archive,
                        entry, owner);
                dialog.setAutoDismiss(false);
                dialog.show();
            }
        });
    }

    /** The first encrypted file under path in the archive, or null. */
    private static FileEntry7 findEncrypted(AbstractFileSystem archive, String path) {
        for (java.lang.Object o : archive.list(path)) {
            FileEntry7 item = (FileEntry7) o;
            FileEntry7 found = item.isDirectory ? findEncrypted(archive, item.getPath()) : archive.isEncryptedPath(item.getPath()) ? item : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
