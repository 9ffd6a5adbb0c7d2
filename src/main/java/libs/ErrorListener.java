package libs;

import android.media.MediaPlayer;

/** Reports a system player error ("what:extra") to the VideoPlayer's media listener. */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final VideoPlayer owner;

    public ErrorListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        owner.mediaListener.onError(what + ":" + extra);
        // Handled, so the player does not also call onCompletion.
        return true;
    }
}
