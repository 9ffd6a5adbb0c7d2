/*
 * Buffering listener for a MediaPlayer that discards every percent update.
 */
package libs;

import android.media.MediaPlayer;

/**
 * For buffering updates
 */
public final class NoOpBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
    }
}
