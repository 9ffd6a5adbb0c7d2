package libs;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Row tap in the automatic tasks list opened for picking (no editing): the task of that row runs
 * now, through the same broadcast its schedule sends.
 */
public final class ItemCheckListener implements AdapterView.OnItemClickListener {
	public final ArrayList tasks;

	public ItemCheckListener(ArrayList tasks) {
		this.tasks = tasks;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 0 && position < tasks.size()) {
			TaskScheduler.broadcastTask((TaskKey) tasks.get(position));
		}
	}
}
