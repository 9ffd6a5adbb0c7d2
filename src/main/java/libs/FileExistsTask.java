package libs;

import android.os.Handler;

import com.fenbemex.activities.BrowseActivity;

/**
 * Opened from a running operation's "file exists" notification: pauses the job and asks, on the
 * attached BrowseActivity's FileExistsDialog, what to do with the existing target. The answer
 * (FileExistsDialog's codes 2 to 6 are ActionNames' overwrite modes) is set on the job, for this
 * item alone unless "remember" is ticked, and resumes it; resume (1) rewrites the target, as the
 * engine copies whole files; abort (0) stops the job. With no screen attached nothing is asked (-1):
 * the job stays paused under its notification.
 */
public final class FileExistsTask implements Runnable {
    public final ActionNames manager;
    public final int threadId;
    public final String src;
    public final String dst;
    public final Handler handler;

    public FileExistsTask(ActionNames manager, int threadId, String src, String dst, Handler handler) {
        this.manager = manager;
        this.threadId = threadId;
        this.src = src;
        this.dst = dst;
        this.handler = handler;
    }

    @Override
    public void run() {
        final ArchiveJob job = manager.findJob(threadId);
        if (job == null) {
            return;
        }
        if (!job.paused) {
            job.pause();
        }
        final FileEntry7 source = EncryptionChecker.get(src).findEntry(src);
        final FileEntry7 target = EncryptionChecker.get(dst).findEntry(dst);
        final OperationContext answer = new OperationContext();
        handler.post(() -> show(job, source, target, answer));
        java.lang.Object[] chosen;
        try {
            chosen = answer.awaitAnswer();
        } catch (InterruptedException e) {
            return;
        }
        int code = (Integer) chosen[0];
        if (code < 0) {
            return;
        }
        if (code == 0) {
            ((Registry) manager.registry).cancelTask(job.id);
            return;
        }
        if (!Boolean.TRUE.equals(chosen[1])) {
            manager.answerOnce.add(job);
        }
        job.phaseA = code == 1 ? 2 : code;
        job.begin();
    }

    private void show(ArchiveJob job, FileEntry7 source, FileEntry7 target, OperationContext answer) {
        BrowseActivity activity = ((ListenerHolder) manager.listener).host;
        if (activity == null) {
            FileOperation.onConflictResolved(null, null, answer, new java.lang.Object[]{-1, false});
            return;
        }
        FileExistsDialog dialog = new FileExistsDialog(activity);
        dialog.setMode(job.action);
        dialog.showConflict(source, target, source.getParentPath(), target.getParentPath());
        dialog.setCallback(new TaskDispatcher2(new ConflictHandler(), new ConflictRequest(null, target, answer), (byte) 0));
        dialog.show();
    }
}
