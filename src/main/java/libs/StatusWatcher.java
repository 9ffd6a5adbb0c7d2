/*
 * Starts a StatusTask on construction and reports its status, or -2 when no task is set.
 */
package libs;

public final class StatusWatcher extends BaseWatcher {
    public StatusWatcher() {
        task = new StatusTask(this);
        task.start();
    }

    public final int getStatus() {
        StatusTask statusTaskVar = task;
        if (statusTaskVar == null) {
            return -2;
        }
        return statusTaskVar.status();
    }
}
