/*
 * Runs one of three actions for an activity, chosen by a selector byte. Type 0 loads the scheduled
 * tasks, builds a description for each one and hands both lists to a MultiActionTask on the UI
 * thread. Type 1 shows an "aborted" toast and can finish the activity. Any other value goes to
 * IntentHelper.finishIfBrowseOnly. Every branch passes finishOnDone through.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import java.util.ArrayList;

public final class ActivityTaskRunner implements Runnable {
    public final Activity activity;
    public final boolean finishOnDone;
    public final byte taskType;

    public ActivityTaskRunner(Activity activity2, boolean z, byte b) {
        this.taskType = b;
        this.activity = activity2;
        this.finishOnDone = z;
    }

    @Override
    public final void run() {
        byte b = this.taskType;
        boolean z = this.finishOnDone;
        Activity activity2 = this.activity;
        switch (b) {
            case 0:
                java.lang.String[] intervalNames = TaskScheduler.getIntervalNames();
                ArrayList arrayList = new ArrayList();
                ArrayList loadTasks = TaskScheduler.loadTasks();
                // The descriptions are built from this copy, and the copy, not the loaded list,
                // goes to the UI task. That keeps the descriptions index-aligned with the tasks
                // the UI receives.
                ArrayList taskCopy = new ArrayList(loadTasks);
                java.util.Iterator it = taskCopy.iterator();
                while (it.hasNext()) {
                    arrayList.add(TaskScheduler.describeTask((TaskKey) it.next(), taskCopy, intervalNames));
                }
                // runOnUiThread runs the task at once if already on the UI thread and posts it
                // otherwise.
                this.activity.runOnUiThread(new MultiActionTask(this.activity, this.finishOnDone, arrayList, taskCopy, intervalNames));
                return;
            case 1:
                ToastUtils.show(activity2, R.string.operation_aborted, 0, false);
                if (z) {
                    activity2.finish();
                    return;
                }
                return;
            default:
                IntentHelper.finishIfBrowseOnly(activity2, z);
                return;
        }
    }
}
