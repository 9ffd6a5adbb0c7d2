package libs;

import android.view.Surface;

/**
 * Releases a video surface that the player no longer draws to, off the UI thread. The kind tells
 * where it came from (0 stop, 1 replaced, 2 view gone, 3 release); each is released the same way.
 */
public final class SurfaceReleaseTask implements Runnable {
    public final Surface surface;
    public final byte kind;

    public SurfaceReleaseTask(Surface surface, byte kind) {
        this.surface = surface;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            surface.release();
        } catch (Throwable th) {
            AppLogger.warnTagged("VideoPlayer", "SURFACE " + kind + " " + th);
        }
    }
}
