package libs;

import com.fenbemex.AppImpl;

/**
 * Opens the dialog of a running file operation from its notification. Kind 0 shows the job's
 * progress dialog again; kind 1 pauses the job that ran out of free space and asks whether to
 * resume it (after space was freed) or to keep it paused. A job that has ended shows nothing.
 */
public final class ThreadOperationTask implements Runnable, Consumer2 {
    public final byte kind;
    public final int threadId;
    public ArchiveJob job;

    public ThreadOperationTask(byte kind, int threadId) {
        this.kind = kind;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        ActionNames manager = AppImpl.cacheManager;
        ArchiveJob found = manager.findJob(threadId);
        if (found == null) {
            return;
        }
        ListenerHolder holder = (ListenerHolder) manager.listener;
        switch (kind) {
            case 0:
                holder.hidden.remove(found.id);
                ListenerHolder.dispatch(holder, found);
                return;
            default:
                this.job = found;
                if (!found.paused) {
                    found.pause();
                }
                new DispatchTask(holder, this, (byte) 16).run();
        }
    }

    /** The no-space dialog's answer: TRUE keeps the job paused, FALSE resumes it. */
    @Override
    public void accept(java.lang.Object[] values) {
        if (Boolean.TRUE.equals(values[0])) {
            job.pause();
        } else {
            job.begin();
        }
    }
}
