/*
 * Runnable that passes a seek to the player activity. Action 0 clamps negative positions to zero
 * and calls seekTo, so -500 becomes 0. Any other code passes the position unchanged to applySeek.
 */
package libs;

import com.fenbemex.activities.PlayerActivity;

public final class PlayerSeekRunnable implements Runnable {
    public final PlayerActivity activity;
    public final long position;
    public final byte action;

    public PlayerSeekRunnable(final PlayerActivity activity, final long position, final byte action) {
        this.action = action;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                activity.seekTo(Math.max(0L, position));
                break;
            default:
                activity.applySeek(position);
                break;
        }
    }
}
