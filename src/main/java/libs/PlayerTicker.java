/*
 * Runnable whose kind selects one player UI job: hiding the info or controls panel, entering
 * picture-in-picture, refreshing the caption, ticking the progress display, or, by default,
 * handling auto-hide. The caption job reposts itself on the UI handler every 100 ms, and the
 * progress job posts progressTicker every second. The progress job sets autoHideScheduled before
 * posting autoHideTicker, and only the default branch clears that flag again.
 */
package libs;

import android.os.Handler;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;

import java.util.Collection;
import java.util.TreeMap;

public final class PlayerTicker implements Runnable {
    public final byte kind;  // selects the job performed by run()
    public final PlayerActivity actv;

    public PlayerTicker(PlayerActivity actv, byte kind) {
        this.kind = kind;
        this.actv = actv;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                PlayerActivity.setPanelShown(actv.infoPanel, false);
                break;

            case 1:
                PlayerActivity.setPanelShown(actv.controlsPanel, false);
                break;

            case 2:
                // Entered only when the platform supports picture-in-picture, the activity is not
                // already in it, and auto-PiP is on. preparePip runs before enterPip.
                if (AppImpl.supportsPip && !actv.isInPictureInPictureMode() && PlayerActivity.autoPip) {
                    actv.preparePip();
                    actv.enterPip();
                }
                break;

            case 3: // shows the caption for the current position, repeating every 100 ms
                if (actv.captionView.getVisibility() == View.VISIBLE) {
                    try {
                        PermissionHelper permissionHelper = AppImpl.permissionHelper;
                        if (permissionHelper != null && permissionHelper.isPlayingNow()) {
                            long position = permissionHelper.getPosition();
                            SubtitleDocument docHandler = permissionHelper.currentItem.subtitle;
                            if (docHandler != null) {
                                // Chapters are visited in the TreeMap's key order. A chapter
                                // containing the position, with both ends inclusive, sets the text
                                // and stops the scan, and each chapter already passed clears it.
                                // With chapters 1000–2000 and 3000–4000, position 2500 leaves the
                                // text empty and position 3500 shows the second chapter.
                                Collection<Chapter> chapters = (Collection<Chapter>) ((TreeMap) docHandler.captions).values();
                                for(Chapter chapter : chapters){
                                    if (position >= chapter.start.time && position <= chapter.end.time) {
                                        actv.captionView.setText(ViewUtils.format(chapter.text));
                                        break;
                                    }
                                    if (position > chapter.end.time) {
                                        actv.captionView.setText("");
                                    }
                                }
                            }
                        }
                        actv.uiHandler.postDelayed(this, 100L);
                    } catch (Exception e) {
                        AppLogger.errorWithThrowable("PlayerAct", "CAPTION", e);
                    }
                }
                break;

            case 4: // updates the progress every second and schedules the auto-hide
                // The next tick is posted before any check, so the one-second loop continues even
                // after the early returns or a swallowed exception.
                actv.progressHandler.postDelayed(actv.progressTicker, 1000L);
                PlayerTicker ticker = actv.autoHideTicker;
                Handler handler = actv.uiHandler;
                try {
                    PermissionHelper permissionHelper2 = AppImpl.permissionHelper;
                    if (permissionHelper2 != null && !actv.seeking) {
                        CastSession session = CastSession.getCurrent();
                        long ms = 0;
                        if (session != null) {
                            if (!session.protocol.isPlaying()) {
                                return;
                            }
                            // While casting, the position is estimated from the seek bar's seconds
                            // plus one: progress 42 gives 43000 ms.
                            ms = actv.seekBar.getProgress() * 1000L + 1000L;
                        } else if (!permissionHelper2.isPlayingNow()) {
                            return;
                        } else {
                            ms = permissionHelper2.getPosition();
                        }
                        if (ms >= 0) {
                            actv.progressHandler.post(new PlayerSeekRunnable(actv, ms, (byte) 1));
                        }
                        // The flag lets this block run only once until the default branch resets
                        // it. removeCallbacks drops any pending hide first. The flag is set even
                        // when the media-type check fails and no hide is posted.
                        if (permissionHelper2.isPlaying && !actv.autoHideScheduled && !actv.controlsLocked) {
                            actv.autoHideScheduled = true;
                            handler.removeCallbacks(ticker);
                            if (permissionHelper2.currentItem.entry.mediaType == 65536L && permissionHelper2.isPlayingNow()) {
                                handler.postDelayed(ticker, 5000L);
                            }
                        }
                    }
                } catch (Throwable th) {
                }
                break;

            default:
                PermissionHelper permissionHelper3 = AppImpl.permissionHelper;
                // Controls are hidden only when unlocked and playing, but the flag is cleared in
                // every case so the next progress tick can schedule a hide again.
                if (!actv.controlsLocked && permissionHelper3 != null && permissionHelper3.isPlayingNow()) {
                    actv.showControls(false);
                }
                actv.autoHideScheduled = false;
                break;
        }
    }
}
