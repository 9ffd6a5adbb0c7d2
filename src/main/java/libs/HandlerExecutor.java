/*
 * Executor that posts each runnable to the given Handler, so tasks run on that handler's looper
 * thread in queue order. The boolean that post returns is ignored.
 */
package libs;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
