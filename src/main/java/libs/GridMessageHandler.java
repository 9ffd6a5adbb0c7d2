package libs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 saves the grid's current view style, once a pinch has stopped changing it.
 */
public final class GridMessageHandler extends Handler {
	public final BrowseGridView grid;

	public GridMessageHandler(BrowseGridView grid, Looper looper) {
		super(looper);
		this.grid = grid;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && grid.getIAdapter() != null) {
			grid.saveViewStyle(grid.getIAdapter().getStyle(), false);
		}
	}
}
