package libs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click in the "jump to" tab list: the list holds the tabs in pager order, so the row position is
 * the page to show, with its folder. The tab already shown (current) is left as it is.
 */
public final class JumpListener implements AdapterView.OnItemClickListener {
	public final BrowseDrawerController host;
	public final int current;

	public JumpListener(BrowseDrawerController host, int current) {
		this.host = host;
		this.current = current;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != current && position >= 0 && position < host.activity.pager.getCount()) {
			host.activity.tabListener.onTabSelected(position);
		}
	}
}
