package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.widgets.MiCombo;

/**
 * The task type combo of the scheduler's task dialog (0 copy, 1 move, 2 delete, 3 archive, 4
 * execute, 5 rename): shows only the rows that the chosen type uses. The overwrite modes apply
 * to copy, move and archive, and only copy offers the sync mode; the destination is shown for
 * every type but delete and execute; the archive format and password only for archive; the
 * date filter for every type but execute.
 */
public final class TypeChangeListener implements AdapterView.OnItemClickListener {
	public final View dateRow;
	public final MiCombo modeCombo;
	public final View destinationButton;
	public final View destinationInput;
	public final View formatCombo;
	public final View passwordInput;

	public TypeChangeListener(View dateRow, MiCombo modeCombo, View destinationButton, View destinationInput, View formatCombo, View passwordInput) {
		this.dateRow = dateRow;
		this.modeCombo = modeCombo;
		this.destinationButton = destinationButton;
		this.destinationInput = destinationInput;
		this.formatCombo = formatCombo;
		this.passwordInput = passwordInput;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int mode = this.modeCombo.getSelectedIndex();
		ListEntry[] modes = TaskScheduler.getRepeatOptions(position == 0);
		this.modeCombo.setItemArray(modes, null);
		// The sync mode exists only for copy; another type falls back to the first mode.
		this.modeCombo.setSelection(mode < modes.length ? mode : 0);
		show(this.modeCombo, position == 0 || position == 1 || position == 3);
		boolean destination = position != 2 && position != 4;
		show(this.destinationInput, destination);
		show(this.destinationButton, destination);
		show(this.formatCombo, position == 3);
		show(this.passwordInput, position == 3);
		show(this.dateRow, position != 4);
	}

	private static void show(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
