package libs;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Item listener of two combos, chosen by kind. 0: the scheduler's "trigger after" combo; once a
 * predecessor task is chosen, the trigger-time and interval rows are hidden, since the task then
 * runs after that one. 1: the bookmark spinner of ChoiceDialog; the chosen bookmark's path is
 * browsed.
 */
public final class RepeatChangeListener implements AdapterView.OnItemClickListener {
	public final Object target;
	public final Object data;
	public final byte kind;

	public RepeatChangeListener(Object target, Object data, byte kind) {
		this.target = target;
		this.data = data;
		this.kind = kind;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (kind == 1) {
			ChoiceDialog dialog = (ChoiceDialog) target;
			List bookmarks = (List) data;
			if (position >= 0 && position < bookmarks.size()) {
				dialog.browse((String) ((ListEntry) bookmarks.get(position)).getDataAt(0));
			}
			return;
		}
		// Position 0 is "none": the task keeps its own trigger time and interval.
		int visibility = position > 0 ? View.GONE : View.VISIBLE;
		((View) target).setVisibility(visibility);
		((View) data).setVisibility(visibility);
	}
}
