/*
 * Runnable that applies the speed value held in its volume field to the shared player helper and
 * refreshes the player screen.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;

public final class VolumeUpdater implements Runnable {
    public final PlayerActivity activity;
    public float volume;

    public VolumeUpdater(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        float f = this.volume;
        boolean z = PlayerActivity.isOpen;
        PermissionHelper permissionHelper = AppImpl.permissionHelper;
        if (permissionHelper != null) {
            PlayerActivity playerActivity = this.activity;
            // When the speed is locked, the stored rate and the speed view are left as they are.
            if (!playerActivity.speedLocked) {
                // The raw value is stored first and then replaced by the clamped one, e.g. 3.0
                // ends as 2.0 and 0.25 as 0.5.
                permissionHelper.playbackRate = f;
                if (permissionHelper != null) {
                    int i = AppUtils4.apiLevel;
                    // Clamp the rate to 0.5x..2x
                    permissionHelper.playbackRate = Math.min(2.0f, Math.max(f, 0.5f));
                }
                playerActivity.updateSpeedView();
            }
            if (!permissionHelper.isPlayingNow()) {
                this.activity.refreshControls();
            }
            // Called with the field value as set, whether or not the speed is locked.
            permissionHelper.setPlaybackSpeed(f);
        }
    }
}
