package libs;

/**
 * Facts about the scheduled task that started an operation.
 */
public final class TaskFlags {
    private TaskFlags() {
    }

    /** Whether the scheduled task with this id (its hash) runs again: its interval is not "once". */
    public static boolean isRepeating(int taskId) {
        if (taskId == 0) {
            return false;
        }
        TaskKey task = TaskScheduler.findTask(Integer.valueOf(taskId));
        return task != null && task.size != 0L;
    }
}
