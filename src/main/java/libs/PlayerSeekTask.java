/*
 * Runnable that seeks the player activity held by its owner to a stored position.
 */
package libs;

import com.fenbemex.activities.PlayerActivity;

public final class PlayerSeekTask implements Runnable {

   public final PlayerHolder owner;
   public final double position;

   public PlayerSeekTask(PlayerHolder owner, double position) {
      this.owner = owner;
      this.position = position;
   }

   @Override
   public final void run() {
      PlayerActivity activity = (PlayerActivity)this.owner.activity;
      double seconds = this.position;
      // The position is truncated toward zero, e.g. 12.9 becomes 12.
      long target = (long)seconds;
      boolean active = PlayerActivity.isOpen;
      activity.seekTo(target);
   }
}
