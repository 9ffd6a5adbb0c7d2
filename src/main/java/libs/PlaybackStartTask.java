package libs;

import com.fenbemex.activities.PlayerActivity;

/**
 * Runs on the player screen's UI thread when the session starts an item (kind 0): the screen
 * shows it loading and reloads the subtitles of the item at path.
 */
public final class PlaybackStartTask implements Runnable {
    public final PlayerHolder holder;
    public final String path;
    public final long position;
    public final byte kind;

    public PlaybackStartTask(PlayerHolder holder, String path, long position, byte kind) {
        this.holder = holder;
        this.path = path;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        PlayerActivity screen = (PlayerActivity) holder.activity;
        if (screen.isFinishing()) {
            return;
        }
        screen.controls.setLoading(true);
        screen.refreshSubtitles();
    }
}
