/*
 * Ends the buffering state once a seek finishes, on the owner's media listener when seekEnabled is
 * set and on its playback listener otherwise, then pauses the player given at construction (not
 * the callback argument) if the owner was not playing before.
 */
package libs;

import android.media.MediaPlayer;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final VideoPlayer owner;
    public final MediaPlayer player;

    public SeekCompleteListener(VideoPlayer owner, MediaPlayer mediaPlayer) {
        this.owner = owner;
        player = mediaPlayer;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        if (owner.seekEnabled) {
            owner.mediaListener.onBufferingEnd();
        } else {
            owner.playbackListener.onBufferingEnd();
        }
        if (!owner.wasPlaying) {
            player.pause();
        }
    }
}
