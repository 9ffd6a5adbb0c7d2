package libs;

import android.os.Handler;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * The UI side of the file-operation engine (ActionNames.listener). The jobs call it from their
 * worker threads; everything that touches a view is posted to the main thread. While a browse
 * activity is attached, the running job's progress shows in an OperationProgressDialog; a job sent
 * to the background (or any job while no activity is attached) shows only in its notification.
 */
public final class ListenerHolder {

    public final Handler handler = AppContext.mainHandler();
    /** The attached browse activity, or null while none is in front. */
    public BrowseActivity host;
    /** A question a waiting job asked (a MessageDialog), while it shows. */
    public BaseDialog dialog;
    /** The progress dialog and the job it shows. */
    public OperationProgressDialog progressDialog;
    public ArchiveJob shown;
    /** Ids of jobs the user sent to the background: they get no dialog again. */
    public final Set<Integer> hidden = new HashSet<>();
    /** The destination folder of the last job that ended, refreshed with its parent folders. */
    public String lastTarget;

    public final Handler getHandler() {
        return this.handler;
    }

    // Activity

    /** The browse activity came to the front (or, with null, went away). */
    public final void attach(BrowseActivity activity) {
        if (activity != this.host) {
            closeDialogs();
        }
        this.host = activity;
    }

    /** The activity left the front: its dialogs go, the jobs run on and show in their notifications. */
    public final void pause() {
        closeDialogs();
    }

    /** The activity rebuilds its views: dialogs bound to the old state go, and every job may show again. */
    public final void reset() {
        closeDialogs();
        this.hidden.clear();
    }

    private void closeDialogs() {
        OperationProgressDialog d = this.progressDialog;
        this.progressDialog = null;
        this.shown = null;
        if (d != null) {
            d.dismiss();
        }
        BaseDialog q = this.dialog;
        this.dialog = null;
        if (q != null) {
            q.dismiss();
        }
    }

    // Engine

    /** A job started working; noNotification tells that the service is not bound, so no notification shows it. */
    public final void notifyTask(ArchiveJob job, boolean noNotification) {
        if (noNotification) {
            // Without a notification the dialog is the only sign of the job.
            this.handler.post(() -> this.hidden.remove(job.id));
        }
        this.handler.post(new DispatchTask(this, job, (byte) 15));
    }

    /** Progress, pause or resume of a job (DispatchTask kind 15, on the main thread). */
    public static void dispatch(ListenerHolder holder, ArchiveJob job) {
        OperationProgressDialog d = holder.progressDialog;
        if (holder.shown != job) {
            BrowseActivity activity = holder.host;
            // A job that ended, was sent to the background, or waits behind the shown one gets
            // no dialog.
            if (activity == null || !job.active || job.aborted || holder.hidden.contains(job.id)
                    || (holder.shown != null && holder.shown.active && d != null && d.isShowing())) {
                return;
            }
            if (d == null || d.activity != activity) {
                d = new OperationProgressDialog(activity);
            }
            handle(holder, job, d);
        }
        update(d, job);
    }

    /** Binds the dialog to the job and shows it. */
    public static void handle(ListenerHolder holder, ArchiveJob job, OperationProgressDialog d) {
        holder.progressDialog = d;
        holder.shown = job;
        d.okListener = new ModeClickListener(d, (byte) 0);
        d.cancelListener = new ModeClickListener(d, (byte) 1);
        d.setPauseClickListener(new DispatchClickListener(job, holder, d, (byte) 3));
        d.show();
        d.setMode(job.action);
        d.showPage(true);
    }

    private static void update(OperationProgressDialog d, ArchiveJob job) {
        if (d == null || !d.isShowing()) {
            return;
        }
        d.setPaused(job.paused);
        d.descrText.setText(job.statusText);
        String from = job.currentName == null ? "" : job.currentName;
        String to = job.label == null ? "" : job.label;
        if (!from.equals(d.sourceUrl) || !to.equals(d.targetUrl)) {
            d.setUrls(from, to);
            d.fromText.setText(from);
            d.toText.setText(to);
            d.fromRow.setVisibility(from.length() > 0 ? View.VISIBLE : View.GONE);
            d.toRow.setVisibility(to.length() > 0 && ActionNames.hasDestination(job.action) ? View.VISIBLE : View.GONE);
        }
        long done = job.useAlt ? job.bytesDone : job.progress;
        d.progressText.setText(OperationProgressDialog.formatProgress(done, job.total, true, job.useAlt));
        long elapsed = System.currentTimeMillis() - job.startMillis;
        // Bytes a second, for byte-counted jobs that have run long enough to tell.
        float speed = job.useAlt && elapsed > 1000L ? job.bytesDone * 1000f / elapsed : 0f;
        d.scheduleUpdate(done, job.total, speed, from, true);
    }

    /** The current item changed: from and to are shown as the source and target of the job. */
    public final void notifyDone(String from, String to, ArchiveJob job) {
        job.currentName = from;
        job.label = to;
        if (job.rootPath != null) {
            this.lastTarget = job.rootPath;
        }
        this.handler.post(new DispatchTask(this, job, (byte) 15));
    }

    /**
     * A job ended: its dialog goes, the outcome shows unless the job only notifies, and the grids
     * that show the folders it worked in are reloaded.
     */
    public final void notifyFinished(final int id, final boolean failed, final boolean notifyOnly, final String error,
            final String result, int action, final Set paths) {
        final HashSet<String> folders = new HashSet<>();
        if (paths != null) {
            for (Object p : paths) {
                if (p != null) {
                    folders.add(p.toString());
                }
            }
        }
        if (this.lastTarget != null && ActionNames.hasDestination(action)) {
            folders.add(this.lastTarget);
        }
        this.handler.post(() -> {
            this.hidden.remove(id);
            ArchiveJob job = this.shown;
            if (job != null && job.id == id) {
                OperationProgressDialog d = this.progressDialog;
                this.shown = null;
                if (d != null) {
                    d.dismiss();
                }
            }
            BrowseActivity activity = this.host;
            if (activity == null) {
                return;
            }
            if (!notifyOnly) {
                String message = failed ? error + (StringUtils2.isEmpty(result) ? "" : "\n" + result) : result;
                if (!StringUtils2.isEmpty(message)) {
                    ToastUtils.show(activity, message, 0, false);
                }
            }
            for (String folder : folders) {
                refreshFolder(folder);
            }
        });
    }

    // Dialog buttons

    /** "Background": the job goes on in its notification only. */
    public static void handlePrimaryClick(OperationProgressDialog d, View v) {
        ListenerHolder holder = (ListenerHolder) AppImpl.cacheManager.listener;
        ArchiveJob job = holder.progressDialog == d ? holder.shown : null;
        if (job != null) {
            holder.hidden.add(job.id);
            holder.shown = null;
        }
    }

    /** "Abort": the job is stopped; it reports its end through notifyFinished. */
    public static void handleSecondaryClick(OperationProgressDialog d, View v) {
        ListenerHolder holder = (ListenerHolder) AppImpl.cacheManager.listener;
        ArchiveJob job = holder.progressDialog == d ? holder.shown : null;
        if (job != null) {
            holder.shown = null;
            ((Registry) AppImpl.cacheManager.registry).cancelTask(job.id);
        }
    }

    /** The dialog's play/pause button. */
    public static void handleClick(ListenerHolder holder, ArchiveJob job, OperationProgressDialog d, View v) {
        if (job.paused) {
            job.begin();
        } else {
            job.pause();
        }
        d.setPaused(job.paused);
        ActionNames env = job.env;
        if (env.service != null) {
            ((Registry) env.registry).updateNotification(env.service, job);
        }
    }

    // File changes outside the jobs

    /** A file was created: grids that show its folder reload. */
    public final void onFileAdded(FileEntry7 entry) {
        postRefresh(entry);
    }

    /** A file was saved: grids that show its folder reload. */
    public final void onFileSaved(FileEntry7 entry) {
        postRefresh(entry);
    }

    /** An item of a step outside the queue is done: grids that show its folder reload. */
    public final void onProgressFinished(FileEntry7 entry) {
        postRefresh(entry);
    }

    /** Reloads one grid (on the main thread). */
    public final void accept(BrowseGridView grid) {
        BaseFileModel adapter = grid.getIAdapter();
        if (adapter != null) {
            adapter.prepare();
        }
    }

    private void postRefresh(FileEntry7 entry) {
        if (entry == null) {
            return;
        }
        final String folder = entry.getParentPath();
        this.handler.post(() -> refreshFolder(folder));
    }

    private void refreshFolder(String folder) {
        BrowseActivity activity = this.host;
        if (activity == null || folder == null || activity.getPager() == null) {
            return;
        }
        for (BrowseGridView grid : activity.getPager().getGrids()) {
            BaseFileModel adapter = grid.getIAdapter();
            if (adapter != null && folder.equals(adapter.path)) {
                activity.drawer.openPath(grid, null);
            }
        }
    }
}
