/*
 * Runs one cleanup step on a MediaPlayer, chosen by action. Action 1 detaches the display, 0 stops
 * and then releases the player, and any other value detaches the surface. Every player call is
 * wrapped so that a failure is swallowed and never escapes run.
 */
package libs;

import android.media.MediaPlayer;

public final class PlayerCleanupTask implements Runnable {
    public final byte action;
    public final MediaPlayer player;

    public PlayerCleanupTask(MediaPlayer mp, byte act) {
        this.action = act;
        this.player = mp;
    }

    @Override
    public void run() {
        final MediaPlayer mp = player;

        switch (action) {
            case 1:
                try {
                    mp.setDisplay(null);
                } catch (Throwable t) {
                }
                break;
            default:
                try {
                    mp.setSurface(null);
                } catch (Throwable t) {
                }
                break;
            // stop and release are guarded separately, so release still runs when stop throws.
            case 0:
                try {
                    mp.stop();
                } catch (Throwable t) {
                }
                try {
                    mp.release();
                } catch (Throwable t) {
                }
        }
    }
}
