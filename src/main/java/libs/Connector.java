package libs;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a connection's follow-up steps on the main thread (ActionRunnable6's default action):
 * current is the step the connection is at, read and changed under lock; post queues a step.
 */
public class Connector {
    public static final Object lock = new Object();

    public Object current;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable step) {
        handler.post(step);
    }
}
