/*
 * Wraps a TaskCallable in a FutureTask and, when the task completes or is cancelled, hands the
 * outcome to its owning BackgroundTask2.
 */
package libs;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AsyncTaskFuture extends FutureTask {
    public final BackgroundTask2 owner;

    public AsyncTaskFuture(BackgroundTask2 owner, TaskCallable callable) {
        super(callable);
        this.owner = owner;
    }

    /**
     * Runs on completion. It posts the result, or null after cancellation, but only while the
     * owner's invoked flag is still false. A failure inside the callable becomes a runtime
     * exception carrying the original cause.
     */
    @Override
    public final void done() {
        BackgroundTask2 task = this.owner;
        AtomicBoolean atomicBoolean = task.invoked;
        try {
            java.lang.Object result = get();
            if (!atomicBoolean.get()) {
                task.postResult(result);
            }
        } catch (InterruptedException ignored) {
            Log.w("AsyncTask", ignored);
        } catch (ExecutionException exception) {
            Dispatcher.throwRuntime("An error occurred while executing doInBackground()", exception.getCause());
        } catch (CancellationException cancellationException) {
            if (!atomicBoolean.get()) {
                task.postResult(null);
            }
        }
    }
}
