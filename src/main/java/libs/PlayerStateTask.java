/*
 * Each run makes one player UI change, chosen by mode: prepared (1), loading (0), show controls
 * (3), clear seek bar (2), buffering start and end (5, 7), release (6) and completion (4). Any
 * other mode only shows the spinner. Every branch touches the activity's views, so on Android run
 * belongs on the UI thread, for example through the activity's handler. Completion reuses this
 * class by posting a mode 2 task back through that handler.
 */
package libs;

import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;

/**
 * Runs one player UI update on behalf of holder.activity, which must be a PlayerActivity; mode picks
 * which update is made.
 */
public final class PlayerStateTask implements Runnable {

    /**
     * Every branch casts holder.activity to PlayerActivity, so any other activity type throws
     * ClassCastException.
     */
    public final PlayerHolder holder;
    /**
     * Values outside 0 to 7 fall to the default branch.
     */
    public final byte mode;

    public PlayerStateTask(PlayerHolder holder, byte mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        boolean visible;
        switch (mode) {
            case 1: {
                Logger3.debugFormat("PlayerAct", "LISTEN", "Prepared");
                PlayerActivity activity = (PlayerActivity) holder.activity;
                activity.controls.setShown(false, true);
                activity.controls.setEnabled(true);
                // Focus moves to the controls only when focusOnReady is set.
                if (activity.focusOnReady) {
                    activity.controls.requestFocus();
                }
                activity.refreshState();
                // INVISIBLE rather than GONE keeps the overlay's layout space while it is hidden.
                activity.overlay.setVisibility(PlayerActivity.isHidden() ? View.INVISIBLE : View.VISIBLE);
                break;
            }
            case 0: {
                PlayerActivity activity = (PlayerActivity) holder.activity;
                activity.controls.setShown(false, false);
                // The spinner may be null, so it is checked before use, as in the default branch.
                if (activity.spinner != null) {
                    activity.spinner.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 3: {
                ((PlayerActivity) holder.activity).controls.setShown(true, false);
                break;
            }
            case 2: {
                PlayerActivity activity = (PlayerActivity) holder.activity;
                // Zeroing both max and progress, plus resetting the time text, leaves an empty
                // seek bar and a zero clock.
                activity.seekBar.setMax(0x0);
                activity.seekBar.setProgress(0x0);
                activity.timeText.setText("00:00");
                break;
            }
            case 5: {
                // Throws NullPointerException here if holder is null, before anything is logged.
                holder.getClass();
                Logger3.debugFormat("PlayerAct", "LISTEN", "Buffer start");
                ((PlayerActivity) holder.activity).controls.setBuffering(true);
                break;
            }
            case 7: {
                holder.getClass();
                Logger3.debugFormat("PlayerAct", "LISTEN", "Buffer end");
                ((PlayerActivity) holder.activity).controls.setBuffering(false);
                break;
            }
            case 6: {
                PlayerActivity activity = (PlayerActivity) holder.activity;
                visible = PlayerActivity.isOpen;
                activity.release();
                break;
            }
            case 4: {
                Logger3.debugFormat("PlayerAct", "LISTEN", "Completed");
                PlayerActivity activity = (PlayerActivity) holder.activity;
                visible = PlayerActivity.isOpen;
                // Playback is reset and buffering cleared before the shared session is consulted,
                // so the UI is idle even when no session exists.
                activity.resetPlayback();
                activity.controls.setBuffering(false);
                PermissionHelper session = AppImpl.permissionHelper;
                // When AppImpl.permissionHelper is null, completion stops after resetting the
                // activity.
                if (session != null) {
                    ThemeParams item = session.currentItem;
                    if (item != null) {
                        // The player is prepared again only when a current item is set, but the
                        // duration is updated either way.
                        session.preparePlayer(false);
                    }
                    activity.updateDuration(session.getDuration());
                    // With stream index 0, controls are shown and the session is marked local. A
                    // mode 2 task then clears the seek bar and time text 50 ms later.
                    if (session.streamIndex == 0) {
                        activity.controls.setShown(true, true);
                        session.isLocal = true;
                        activity.handler.postDelayed(new PlayerStateTask(holder, (byte) 2), 50L);
                    }
                }
                break;
            }
            default: {
                PlayerActivity activity = (PlayerActivity) holder.activity;
                visible = PlayerActivity.isOpen;
                if (activity.spinner != null) {
                    activity.spinner.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
}
