package libs;

import com.fenbemex.activities.PlayerActivity;

/**
 * Posted 500 ms after the last move of the player's brightness bar, so the level chosen is kept
 * once the user stops dragging.
 */
public final class BrightnessTask implements Runnable {
    public final PlayerActivity activity;

    public BrightnessTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.savePreferences();
    }
}
