package libs;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One open descriptor of FileProvider. It ends once, when the proxy callback is released or the
 * descriptor is closed: the source's callback runs, and when no session is left the background
 * handler thread is quit 30 seconds later.
 */
public final class ProviderSession {
    public final Source2 source;
    public final String mode;
    public final AtomicBoolean ended = new AtomicBoolean();

    public ProviderSession(Source2 source, String mode) {
        this.source = source;
        this.mode = mode;
    }

    /** The proxy file descriptor callback was released. */
    public final void onReleased() {
        end();
    }

    /** The descriptor was closed. */
    public final void handleClose() {
        end();
    }

    public final void end() {
        if (!ended.compareAndSet(false, true)) {
            return;
        }
        try {
            if (source.callback != null) {
                source.callback.run();
            }
        } finally {
            if (BackgroundHandler.sessionCount.decrementAndGet() <= 0) {
                Handler handler = BackgroundHandler.mainHandler;
                handler.removeCallbacks(BackgroundHandler.cleanupTask);
                handler.postDelayed(BackgroundHandler.cleanupTask, 30000L);
            }
        }
    }
}
