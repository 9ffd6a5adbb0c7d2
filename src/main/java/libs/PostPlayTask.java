package libs;

import com.fenbemex.activities.PlayerActivity;

/**
 * Posted to the main thread once the session has handed an item to the player service: the media
 * session reports playing from position, and the bound player screen shows the item; an audio
 * item keeps the controls up, as there is no picture to watch.
 */
public final class PostPlayTask implements Runnable {
    public final PermissionHelper session;
    public final long position;
    public final boolean audio;

    public PostPlayTask(PermissionHelper session, long position, boolean audio) {
        this.session = session;
        this.position = position;
        this.audio = audio;
    }

    @Override
    public void run() {
        // 3 is PlaybackState.STATE_PLAYING.
        session.updatePlaybackState(3, position);
        PlayerHolder holder = session.playerHolder;
        if (holder == null || holder.activity.isFinishing()) {
            return;
        }
        PlayerActivity screen = (PlayerActivity) holder.activity;
        screen.refreshState();
        if (audio) {
            screen.showControls(true);
        }
    }
}
