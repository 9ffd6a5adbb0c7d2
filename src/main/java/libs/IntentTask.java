/*
 * Runnable that acts on one intent in one of two ways chosen by kind: 0 starts it from the
 * application context, any other value passes it and its action to BroadcastReceiver.handle.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.BroadcastReceiver;
import com.fenbemex.activities.BrowseActivity;

public final class IntentTask
implements Runnable {
    public final byte kind;
    public final android.content.Intent intent;

    public IntentTask(android.content.Intent intent, byte by) {
        this.kind = by;
        this.intent = intent;
    }

    @Override
    public final void run() {
        block3 : {
            android.content.Intent intent;
            byte by;
            block2 : {
                by = this.kind;
                intent = this.intent;
                // Breaking out of block2 leads to the start-intent path; falling through handles
                // the broadcast and skips that path.
                if (by == 0) break block2;
                // the value is not used
                ThreadGroup group = BrowseActivity.browseThreads;
                BroadcastReceiver.handle(intent, intent.getAction());
                break block3;
            }
            // the value is not used
            int state = BroadcastReceiver.state;
            android.content.Context context = AppUtils4.appContext;
            // Any Throwable from starting is logged as a warning, so it never leaves run().
            try {
                ViewUtils.startIntent(context, intent, null);
            }
            catch (Throwable throwable) {
                android.util.Log.w("IntentTask", "Unable to start intent", throwable);
            }
        }
    }
}
