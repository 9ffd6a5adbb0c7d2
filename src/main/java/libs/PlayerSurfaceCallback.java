/*
 * Starts PlayerActivity playback at a stored position as soon as the display surface exists; it
 * ignores surface size changes and surface destruction.
 */
package libs;

import android.view.SurfaceHolder;

import com.fenbemex.activities.PlayerActivity;

public final class PlayerSurfaceCallback implements SurfaceHolder.Callback {
    public final PlayerActivity activity;
    public final long position;

    public PlayerSurfaceCallback(PlayerActivity activity, long position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        boolean initialized = PlayerActivity.isOpen;
        // This runs on every surfaceCreated call, so a recreated surface restarts playback from
        // the position given at construction.
        this.activity.startPlayback(this.position);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
