package libs;

import android.view.View;

import com.fenbemex.activities.PlayerActivity;

/**
 * Taps on the player's list of items (UiTask2 kind 15; the first commit named it
 * ItemClickHandler(activity, 1), which in other files is InfoDialog's action popup): the dialog
 * closes on the pick, and the item's position is played as DialogItemClickListener kind 4 does,
 * 400 ms later, once the dialog has gone.
 */
public final class PlaylistItemClickHandler extends AbstractBase {
	public final PlayerActivity activity;
	public final byte kind;

	public PlaylistItemClickHandler(PlayerActivity activity, byte kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final void onItemClick(View view, int position) {
		activity.handler.postDelayed(new TaskRunnable3((byte) 0, position), 400L);
	}
}
