package libs;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * The auto-tasks list in edit mode (MultiActionTask kind 0): a tapped row opens the task editor
 * for that task; once the editor saves (its listener is this), the list is built again from the
 * stored tasks.
 */
public final class ActionClickListener implements AdapterView.OnItemClickListener, VarargsPredicate {
    public final Activity activity;
    public final ArrayList tasks;
    public final ArrayList labels;
    public final OptionDialog dialog;
    public final String[] names;

    public ActionClickListener(Activity activity, ArrayList tasks, ArrayList labels, OptionDialog dialog, String[] names) {
        this.activity = activity;
        this.tasks = tasks;
        this.labels = labels;
        this.dialog = dialog;
        this.names = names;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= tasks.size()) {
            return;
        }
        TaskScheduler.showTaskEditor(activity, (TaskKey) tasks.get(position), tasks, this, names);
    }

    /** The editor saved a task: rows and tasks are read again, in the stored order. */
    @Override
    public boolean test(Object... args) {
        ArrayList<TaskKey> stored = new ArrayList<TaskKey>(TaskScheduler.loadTasks());
        tasks.clear();
        tasks.addAll(stored);
        labels.clear();
        for (TaskKey task : stored) {
            labels.add(TaskScheduler.describeTask(task, stored, names));
        }
        dialog.items.clear();
        dialog.items.addAll(labels);
        dialog.refresh();
        return true;
    }
}
