/*
 * Click handler for SQLiteEditorActivity that does one of two things based on its mode byte. Mode
 * 0 starts a background load thread. Any other mode asks the activity to finish. Both paths pass
 * along the boolean given at construction.
 */
package libs;

import android.view.View;

import com.fenbemex.activities.SQLiteEditorActivity;

public final class ActionClickListener5 implements View.OnClickListener {
    public final byte mode;
    public final SQLiteEditorActivity activity;
    public final boolean enabled;

    public ActionClickListener5(SQLiteEditorActivity activity, boolean z, byte b) {
        this.mode = b;
        this.activity = activity;
        this.enabled = z;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.mode;
        boolean z = this.enabled;
        SQLiteEditorActivity activity = this.activity;
        switch (b) {
            case 0:
                int i = SQLiteEditorActivity.MODE_DEFAULT;
                // The thread is stored in activity.loadThread before it starts, so the activity
                // holds a reference to the running load. Its runnable gets the same flag and type
                // byte 7.
                InterruptibleThread interruptibleThread = new InterruptibleThread(new DispatchRunnable3(activity, z, (byte) 7));
                activity.loadThread = interruptibleThread;
                interruptibleThread.start();
                return;
            default:
                int i2 = SQLiteEditorActivity.MODE_DEFAULT;
                // Every mode other than 0 ends up here, not just mode 1.
                activity.finishIfAllowed(z);
                return;
        }
    }
}
