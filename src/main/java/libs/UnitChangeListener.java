package libs;

import android.view.View;
import android.widget.AdapterView;

/**
 * A size unit combo of the search dialog: the chosen unit index is stored as the search option
 * key, which bindSizeField reads back.
 */
public final class UnitChangeListener implements AdapterView.OnItemClickListener {
	public final String key;

	public UnitChangeListener(String key) {
		this.key = key;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActionHandler.saveSearchOption(key, String.valueOf(position));
	}
}
