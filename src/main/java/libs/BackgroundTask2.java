package libs;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A job that runs doInBackground on a worker thread and hands its result to onPostExecute (or
 * onCancelled) on the main thread. future waits for or cancels the run. MODE_PRIMARY runs tasks
 * one at a time, MODE_SECONDARY side by side on a pool.
 */
public abstract class BackgroundTask2 {

    public static final Executor MODE_SECONDARY = new ThreadPoolExecutor(2, 16, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128));
    public static final Executor MODE_PRIMARY = new SerialExecutor();

    private static Handler mainHandler;

    /** Set once doInBackground has started, so the future does not post a second result. */
    public final AtomicBoolean invoked = new AtomicBoolean();
    public final AtomicBoolean started = new AtomicBoolean();
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final TaskCallable callable = new TaskCallable(this);
    public final AsyncTaskFuture future = new AsyncTaskFuture(this, callable);

    public abstract Object doInBackground(Object... params);

    /** On the main thread, before the background work. */
    public void onPreExecute() {
    }

    /** On the main thread, with the result of a run that was not cancelled. */
    public void onPostExecute(Object result) {
    }

    /** On the main thread, instead of onPostExecute, once the run was cancelled. */
    public void onCancelled(Object result) {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterrupt) {
        cancelled.set(true);
        return future.cancel(mayInterrupt);
    }

    /** Starts the task on executor with params; a task runs only once. */
    public final BackgroundTask2 execute(Executor executor, Object... params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        onPreExecute();
        callable.params = params;
        executor.execute(future);
        return this;
    }

    /** Hands result to onPostExecute or onCancelled on the main thread. */
    public final Object postResult(final Object result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
        return result;
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Runs the tasks it is given one after another on MODE_SECONDARY's threads. */
    static final class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        synchronized void scheduleNext() {
            active = tasks.poll();
            if (active != null) {
                MODE_SECONDARY.execute(active);
            }
        }
    }
}
