package libs;

/**
 * Keeps the browse grid's scroll state, and moves the bars with each scrolled distance.
 */
public final class GridScrollListener implements ParentView.ScrollListener {
	public final BrowseGridView grid;

	public GridScrollListener(BrowseGridView grid) {
		this.grid = grid;
	}

	@Override
	public void onScrollStateChanged(ParentView view, int newState) {
		grid.scrollState = newState;
		// At rest, bars left partly hidden by the scroll come back.
		if (newState == 0 && grid.scrollDirectionListener instanceof TabBarAnimator) {
			((TabBarAnimator) grid.scrollDirectionListener).settleIfNearEdge();
		}
	}

	@Override
	public void onScrolled(ParentView view, int dx, int dy) {
		if (grid.getIAdapter() != null) {
			grid.updateScroll(dy);
		}
	}
}
