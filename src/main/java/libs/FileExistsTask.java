package libs;

import android.os.Handler;
import android.view.View;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

/**
 * Opened from a running operation's "file exists" notification: pauses the job and asks, on the
 * attached BrowseActivity, what to do with the existing target (overwrite, overwrite if older,
 * skip, keep both). OK sets that mode on the job and resumes it; cancel leaves it paused.
 */
public final class FileExistsTask implements Runnable {
    /** Overwrite modes offered, as ActionNames.modeName ordinals. */
    private static final int[] MODES = {2, 3, 4, 5};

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
        handler.post(() -> show(job));
    }

    private void show(final ArchiveJob job) {
        BrowseActivity activity = ((ListenerHolder) manager.listener).host;
        if (activity == null) {
            return;
        }
        String title = LocaleHelper.getString(R.string.file_exists);
        final MessageDialog dialog = new MessageDialog(activity, title, src + "\n\u2192 " + dst, 0);
        String[] names = new String[MODES.length];
        for (int i = 0; i < MODES.length; i++) {
            names[i] = ActionNames.modeName(MODES[i]);
        }
        final MiCombo combo = dialog.addComboArray(R.string.options, 0, names, -1, false, null, false);
        dialog.onPositive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                job.phaseA = MODES[combo.getSelectedIndex()];
                dialog.dismiss();
                job.begin();
            }
        };
        dialog.show();
    }
}
