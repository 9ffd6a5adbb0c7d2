/*
 * Applies a seek to lastPosition, which must be set before run and starts at 0. When a cast
 * session is active, the position is sent to it by a task scheduled 100 ms later. The local player
 * is always seeked as well, so both stay at the same position.
 */
package libs;

import com.fenbemex.activities.PlayerActivity;

import java.util.concurrent.TimeUnit;

public final class PlayerSeekTask2 implements Runnable {
    public final PlayerActivity activity;
    public long lastPosition;

    public PlayerSeekTask2(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        CastSession currentSession = CastSession.getCurrent();
        if (currentSession != null) {
            long position = this.lastPosition;
            // The session lock guards timeoutTask, so checking, cancelling and replacing it happen
            // as one step.
            synchronized (currentSession.lock) {
                // Cancel the previously scheduled task if it has not finished
                if (currentSession.timeoutTask != null && !currentSession.timeoutTask.isDone()) {
                    // cancel(false) lets a task that is already running finish. A burst of seeks
                    // drops only the waiting task, so the session receives the latest position.
                    currentSession.timeoutTask.cancel(false);
                }
                // Schedule a new task after 100 ms
                currentSession.timeoutTask = currentSession.worker.schedule(
                        new CastSessionTask((byte) 0, position, currentSession),
                        100,
                        TimeUnit.MILLISECONDS);
            }
        }
        PlayerActivity playerActivity = this.activity;
        long seekPosition = this.lastPosition;
        boolean running = PlayerActivity.isOpen;
        playerActivity.seekTo(seekPosition);
    }
}
