/*
 * Adapts MediaPlayer completion callbacks by passing each completion to the owning VideoPlayer's
 * mediaListener, without the player argument.
 */
package libs;

import android.media.MediaPlayer;

public final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
   public final VideoPlayer owner;

   public CompletionForwarder(VideoPlayer owner) {
      this.owner = owner;
   }

   @Override
   public final void onCompletion(MediaPlayer player) {
      this.owner.mediaListener.onCompletion();
   }
}
