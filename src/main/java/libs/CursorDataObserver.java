package libs;

import android.database.DataSetObserver;

/**
 * Watches the cursor of a CursorPager: while the cursor is valid its rows are shown, and once it
 * is invalidated the grid shows none until a new cursor comes.
 */
public final class CursorDataObserver extends DataSetObserver {
	public final CursorPager pager;

	public CursorDataObserver(CursorPager pager) {
		this.pager = pager;
	}

	@Override
	public void onChanged() {
		pager.hasCursor = true;
		pager.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		pager.hasCursor = false;
		pager.notifyDataSetChanged();
	}
}
