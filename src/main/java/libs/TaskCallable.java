package libs;

import java.util.concurrent.Callable;

/**
 * The work of a BackgroundTask2 for its future: marks the task invoked, runs doInBackground with
 * the task's params and posts the result.
 */
public final class TaskCallable implements Callable {
    public final BackgroundTask2 task;
    public Object[] params;

    public TaskCallable(BackgroundTask2 task) {
        this.task = task;
    }

    @Override
    public Object call() throws Exception {
        task.invoked.set(true);
        Object result = task.doInBackground(params);
        return task.postResult(result);
    }
}
