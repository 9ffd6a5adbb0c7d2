package libs;

import android.media.MediaPlayer;

/** Hands the system player's prepared event to the VideoPlayer's media listener. */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoPlayer owner;

    public PreparedListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        owner.mediaListener.onPrepared();
    }
}
