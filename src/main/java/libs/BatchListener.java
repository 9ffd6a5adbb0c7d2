/*
 * Holds task items for an owner and, on cancel, prepares each item's task and adds it to the
 * owner's active collection, unless onPrepare has already run and set the flag that suppresses
 * this.
 */
package libs;

import java.util.ArrayList;

public final class BatchListener extends EmptyListener {
    public boolean cancelled;
    public final ArrayList items;
    public final TaskOwner owner;

    public BatchListener(TaskOwner owner, ArrayList tasks) {
        this.cancelled = false;
        this.owner = owner;
        this.items = tasks;
    }

    @Override
    public final void onPrepare(ActionContext context) {
        this.cancelled = true;
    }

    @Override
    public final void onCancel(ActionContext context) {
        // Once onPrepare has set the flag, a cancel does nothing; otherwise tasks are prepared and
        // registered in list order.
        if (!this.cancelled) {
            ArrayList items = this.items;
            int idx = 0;
            int size = items.size();

            while (idx < size) {
                TaskItem item = (TaskItem) items.get(idx);
                item.task.prepare();
                this.owner.active.add(item.task);
                ++idx;
            }
        }
    }
}
