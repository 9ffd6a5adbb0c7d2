package libs;

import android.app.Activity;

import java.util.Properties;

/**
 * Opens the archive dialog for a pack job (BrowseTask4 kind 1) on the UI thread: named after the
 * selection, with the single file's extension kept for one-stream formats, splitting and the 7z
 * and Tar formats only for a local target, and the "separately" option for several items. Its OK
 * starts the job through the task executor with the chosen settings.
 */
public final class SelectionInfoTask implements Runnable {
    public final TaskExecutor owner;
    public final String title;
    public final FileEntry7 entry;
    public final boolean filesOnly;
    public final String path;
    public final boolean multiple;
    public final ArchiveJob job;
    public final AbstractFileSystem fileSystem;
    public final Properties properties;

    public SelectionInfoTask(TaskExecutor owner, String title, FileEntry7 entry, boolean filesOnly, String path, boolean multiple,
                             ArchiveJob job, AbstractFileSystem fileSystem, Properties properties) {
        this.owner = owner;
        this.title = title;
        this.entry = entry;
        this.filesOnly = filesOnly;
        this.path = path;
        this.multiple = multiple;
        this.job = job;
        this.fileSystem = fileSystem;
        this.properties = properties;
    }

    @Override
    public final void run() {
        Activity activity = (Activity) owner.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String ext = !multiple && filesOnly ? entry.ext : null;
        ArchiveDialog dialog = new ArchiveDialog(activity, title, ext, filesOnly, StringUtils2.isRelativePath(path), multiple);
        dialog.task = new TableRebuildTask(owner, job, path, fileSystem, properties);
        dialog.show();
    }
}
