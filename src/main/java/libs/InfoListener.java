package libs;

import android.media.MediaPlayer;

/** Turns the system player's buffering info (701 start, 702 end) into media listener calls. */
public final class InfoListener implements MediaPlayer.OnInfoListener {
    public final VideoPlayer owner;

    public InfoListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            owner.mediaListener.onBufferingStart();
            return true;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            owner.mediaListener.onBufferingEnd();
            return true;
        }
        return false;
    }
}
