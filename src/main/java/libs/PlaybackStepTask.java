/*
 * Applies one playback step to a PermissionHelper controller, chosen by mode. Mode 0 reattaches
 * the media-session callback and takes the service out of the foreground. Mode 1 plays from
 * position 0. Mode 2 selects the previous queue item, wrapping to the end, then plays. Any other
 * mode re-selects the current item, clamped into the queue, and plays it.
 */
package libs;

import android.media.session.MediaSession;

import com.fenbemex.activities.PlayerActivity;

import java.util.ArrayList;

public final class PlaybackStepTask implements Runnable {
  public final byte mode;
  public final PermissionHelper controller;

  public PlaybackStepTask(PermissionHelper controller, byte mode) {
    this.mode = mode;
    this.controller = controller;
  }

  @Override
  public void run() {
    switch (this.mode) {
      case 0:
        MiXServiceConnection connection = this.controller.serviceConnection;

        try {
          // The callback and stopForeground both run only while connected, and the connection is
          // checked again before stopForeground. Any exception in this block is swallowed.
          if (connection.isConnected()) {
            if (DeviceInfo.supportsMediaSession()) {
              MediaSession session = this.controller.mediaSession;
              if (session != null) {
                session.setCallback(this.controller.mediaCallback);
              }
            }

            if (connection.isConnected()) {
              connection.service.stopForeground(true);
            }
          }
        } catch (Throwable e) {
        }

        break;

      case 1:
        this.controller.play(0L);
        break;

      case 2:
        ThemeParams current = this.controller.currentItem;
        if (current != null) {
          // Wraps backwards: index 0 in a 5-item queue gives 4. With an empty queue it gives -1,
          // which is passed to selectItem unchanged.
          int previous = current.index - 1;
          if (previous < 0) {
            previous = this.controller.queue.size() - 1;
          }

          this.controller.selectItem(previous);
        }

        // The playback state update is skipped when there is no media session.
        if (this.controller.hasMediaSession()) {
          this.controller.updatePlaybackState(9, 0L);
        }

        this.controller.play(0L);
        break;

      default:
        ArrayList queue = this.controller.queue;
        ThemeParams item = this.controller.currentItem;
        if (item != null) {
          int position = item.index;
          // Clamps into [0, size-1]: index 7 in a 3-item queue becomes 2. An empty queue ends at 0
          // because the lower clamp runs second.
          if (position >= queue.size()) {
            position = queue.size() - 1;
          }

          if (position < 0) {
            position = 0;
          }

          this.controller.selectItem(position);
        }

        this.controller.play(0L);
    }

  }
}
