package libs;

import android.media.MediaPlayer;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener{
    public final PlayerHost mediaHost;

    public VideoSizeListener(PlayerHost mediaHost) {
        this.mediaHost = mediaHost;
    }

    /**
     * Forwards the new size to the host's media listener. That listener must not be null.
     */
    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

        PlayerHost host = mediaHost;

        MediaSessionEventListener mediaListener =  host.mediaListener;

        mediaListener.onVideoSizeChanged(width, height);

    }
}
