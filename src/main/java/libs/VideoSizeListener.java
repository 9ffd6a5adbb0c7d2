/*
 * Forwards each MediaPlayer video size change to the host's media listener, unchanged.
 */
package libs;

import android.media.MediaPlayer;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener{
    public final VideoPlayer mediaHost;

    public VideoSizeListener(VideoPlayer mediaHost) {
        this.mediaHost = mediaHost;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

        VideoPlayer host = mediaHost;

        // Reads the listener at callback time, so a listener replaced on the host is the one that
        // gets later events.
        MediaEventListener mediaListener =  host.mediaListener;

        mediaListener.onVideoSizeChanged(width, height);

    }
}
