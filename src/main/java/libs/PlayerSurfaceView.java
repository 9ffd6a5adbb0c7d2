/*
 * Playback surface for the player activity, built with no attributes or style and set not to keep
 * the screen on.
 */
package libs;

import android.graphics.Canvas;
import android.view.SurfaceView;

import com.fenbemex.activities.PlayerActivity;

/**
 * Video surface
 */
public final class PlayerSurfaceView extends SurfaceView {

    public int surfaceHeight;
    public int surfaceWidth;

    public PlayerSurfaceView(PlayerActivity playerActivity) {
        super(playerActivity, null, 0);
        setKeepScreenOn(false);
        // Only devices before Honeycomb get a surface type set on the holder.
        if (!DeviceInfo.isHoneycombOrLater()) getHolder().setType(3);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
