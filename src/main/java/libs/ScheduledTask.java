/*
 * Timer task whose kind selects the job: kind 0 sends a heartbeat message to receiver-0 over a
 * cast session, logging an IOException instead of throwing it, and any other kind treats target as
 * a MiSliderLayout and reposts its refresh task on the layout's handler.
 */
package libs;

import android.os.Handler;

import com.fenbemex.widgets.MiSliderLayout;

import java.io.IOException;
import java.util.TimerTask;

public final class ScheduledTask extends TimerTask {
    public final byte kind;
    public final java.lang.Object target;

    public ScheduledTask(java.lang.Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        java.lang.Object obj = this.target;
        switch (b) {
            case 0:
                try {
                    ((CastSession2) obj).send("urn:x-cast:com.google.cast.tp.heartbeat", new CastMessage(), "receiver-0");
                    return;
                } catch (IOException e) {
                    CastSession2.logError("Error while sending 'PING'", e);
                    return;
                }
            default:
                MiSliderLayout layout = (MiSliderLayout) obj;
                Handler handler = layout.handler;
                Refresher refresher = layout.refreshTask;
                // Removing before posting leaves a single pending copy of the refresher, and the
                // post moves the work off the timer thread onto the handler's thread.
                handler.removeCallbacks(refresher);
                handler.post(refresher);
        }
    }
}
