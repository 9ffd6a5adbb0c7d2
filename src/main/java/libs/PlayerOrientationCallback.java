package libs;

import com.fenbemex.activities.PlayerActivity;

/**
 * The player's "orientation by" choice (MenuClickListener, menu_orientation_by): once the player
 * has taken the picked orientation, its options are stored, as OrientationCallback does for the
 * other viewers.
 */
public final class PlayerOrientationCallback implements MenuCallback {
    public final MenuClickListener listener;

    public PlayerOrientationCallback(MenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSelected() {
        ((PlayerActivity) listener.activity).savePreferences();
    }
}
