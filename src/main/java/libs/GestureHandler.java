/*
 * Turns touch gestures on the player screen into playback actions on the PlayerActivity reached
 * through owner.host. Double taps seek or toggle playback, a long press on the right speeds
 * playback up, horizontal drags move the seek bar, and vertical drags set brightness on the left
 * half or volume on the right. onDown records the press position and resets the axis flags, and
 * onScroll then keeps each gesture on the first axis it accepted. Every handler but onDown does
 * nothing when owner.host is null.
 */
package libs;

import android.media.AudioManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;

public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    /**
     * seeking and verticalScrolled record which axis this gesture used; each blocks the other axis
     * until the next onDown.
     */
    public boolean seeking;
    public boolean verticalScrolled;
    /**
     * View-local position of the last accepted scroll step; deltas are taken from it, so small
     * moves add up until one passes 10 pixels.
     */
    public int lastX;
    public int lastY;
    /**
     * Raw screen position of the press, used for the edge, side and third checks.
     */
    public int downX;
    public int downY;
    public int deltaX;
    public int deltaY;
    public int absDeltaX;
    public final PlayerTouchListener owner;

    public GestureHandler(PlayerTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        MediaEventListener host = (MediaEventListener) owner.host;
        if (host != null) {
            PlayerActivity playerActivity = (PlayerActivity) host.target;
            // allocatedCount is the height of the top and bottom bands where a double tap is
            // consumed without action.
            int edgeMargin = host.allocatedCount;
            // Taps near the top or bottom edge are ignored
            if (downY <= edgeMargin || downY >= playerActivity.getScreenSize().y - edgeMargin) {
                return true;
            }
            // Example on a screen 1080 pixels wide: a press at x 200 seeks back by 5000, at 800
            // forward by 15000, and at 500 toggles playback; gestureActive is cleared in finally
            // even if an action throws.
            try {
                playerActivity.gestureActive = true;
                int width = playerActivity.getScreenSize().x;
                int third = width / 3;
                int twoThirds = (width * 2) / 3;
                if (downX < third) {
                    playerActivity.seekBy(false, 5000);
                } else if (downX > twoThirds) {
                    playerActivity.seekBy(true, 15000);
                } else {
                    playerActivity.refreshControls();
                    playerActivity.togglePlayback();
                }
                return true;
            } finally {
                playerActivity.gestureActive = false;
            }
        }
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        downX = (int) motionEvent.getRawX();
        downY = (int) motionEvent.getRawY();
        seeking = false;
        verticalScrolled = false;
        lastX = (int) motionEvent.getX();
        lastY = (int) motionEvent.getY();
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        // Only single-pointer presses count, and nothing happens without AppImpl.permissionHelper;
        // speedBoosted is reset first so it ends true only when this press boosts.
        if (motionEvent.getPointerCount() < 2) {
            MediaEventListener host = (MediaEventListener) owner.host;
            if (host != null) {
                PlayerActivity playerActivity = (PlayerActivity) host.target;
                int x = downX;
                PermissionHelper mediaServiceHandler = AppImpl.permissionHelper;
                if (mediaServiceHandler != null) {
                    playerActivity.speedBoosted = false;
                    int width = playerActivity.getScreenSize().x;
                    int third = width / 3;
                    int twoThirds = (width * 2) / 3;
                    // A long press on the right third plays faster
                    if (x >= third && x > twoThirds) {
                        playerActivity.speedBoosted = true;
                        mediaServiceHandler.setPlaybackSpeed(1.6f);
                    }
                }
            }
        }
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        MediaEventListener host = (MediaEventListener) owner.host;
        if (host == null || motionEvent2.getPointerCount() >= 2) {
            return false;
        }
        // Multi-touch scrolls are refused, and deltas are measured from the last accepted step
        // rather than the previous event.
        deltaX = (int) (motionEvent2.getX() - lastX);
        deltaY = (int) (motionEvent2.getY() - lastY);
        absDeltaX = Math.abs(deltaX);
        int abs = Math.abs(deltaY);
        // Horizontal wins when its movement is larger; it is refused once this gesture has changed
        // brightness or volume, or for moves of 10 pixels or less.
        if (absDeltaX > abs) {
            if (verticalScrolled || deltaX == 0 || absDeltaX <= 10) {
                return false;
            }
            int x = downX;
            int y = downY;
            int sideMargin = host.bufferSize;
            PlayerActivity playerActivity = (PlayerActivity) host.target;
            int edgeMargin = host.allocatedCount;
            if (y <= edgeMargin || y >= playerActivity.getScreenSize().y - edgeMargin) {
                return false;
            }
            // bufferSize is the width of the left and right bands where a seek drag cannot start,
            // as allocatedCount is for the top and bottom.
            if (x <= sideMargin || x >= playerActivity.getScreenSize().x - sideMargin) {
                return false;
            }
            // Horizontal swipe seeks
            playerActivity.seeking = true;
            int progress = playerActivity.seekBar.getProgress();
            // Each accepted step moves the bar 10 units in the drag's direction, kept between 0
            // and seekMax; setProgress is skipped when the bar is already at that end.
            int clamped = AppUtils4.clamp(0, playerActivity.seekMax, (deltaX <= 0 ? -10 : 10) + progress);
            if (progress != clamped) {
                playerActivity.seekBar.setProgress(clamped);
            }
            seeking = true;
            lastX = (int) motionEvent2.getX();
            return true;
        } else if (seeking || deltaY == 0 || abs <= 10) {
            return false;
        } else {
            int x = downX;
            int y = downY;
            PlayerActivity playerActivity2 = (PlayerActivity) host.target;
            int edgeMargin = host.allocatedCount;
            if (y <= edgeMargin || y >= playerActivity2.getScreenSize().y - edgeMargin) {
                return false;
            }
            // Vertical swipe: left half sets brightness, right half sets volume
            if (x < playerActivity2.getScreenSize().x / 2) {
                // A downward drag gives a positive deltaY, so it lowers brightness by 2 here and
                // volume by 1 below.
                int brightness = playerActivity2.getBrightness() + (deltaY > 0 ? -2 : 2);
                PlayerTicker hideTask = playerActivity2.hideBrightnessTask;
                Handler handler = playerActivity2.handler;
                if (!PlayerActivity.isBrightnessLocked()) {
                    if (playerActivity2.brightnessPanel.getVisibility() != 0) {
                        PlayerActivity.setVisible(playerActivity2.brightnessPanel, true);
                    }
                    playerActivity2.brightnessBar.setProgress(AppUtils4.clamp(playerActivity2.brightnessMin, playerActivity2.brightnessMax, brightness));
                    // Removing the pending hide task before posting keeps a single timer, so the
                    // panel hides 1500 ms after the last change.
                    handler.removeCallbacks(hideTask);
                    handler.postDelayed(hideTask, 1500L);
                }
            } else {
                AudioManager audioManager = playerActivity2.audioManager;
                // Stream 3 is AudioManager.STREAM_MUSIC; without an audio manager the new volume
                // is computed from 0.
                playerActivity2.setVolume((audioManager != null ? audioManager.getStreamVolume(3) : 0) + (deltaY > 0 ? -1 : 1));
            }
            verticalScrolled = true;
            lastY = (int) motionEvent2.getY();
            return true;
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        MediaEventListener host = (MediaEventListener) owner.host;
        if (host == null) {
            return false;
        }
        PlayerActivity playerActivity = (PlayerActivity) host.target;
        playerActivity.refreshControls();
        // Shows the controls when their panel is not VISIBLE and hides them otherwise; as a
        // confirmed single tap, it does not fire for the taps of a double tap.
        playerActivity.showControls(playerActivity.controlsPanel.getVisibility() != 0);
        return true;
    }
}
