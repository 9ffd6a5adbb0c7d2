/*
 * Serves two screens with one listener class, chosen by mode, and casts activity to match. Mode 0
 * handles PlayerActivity's brightness, volume and position bars. Every other mode handles
 * TextEditorActivity's load-position bar. In the player, progress changes apply brightness and
 * volume at once, and a user drag of the position bar seeks through seekTask. Tracking sets
 * isTracking when a duration is known, and release seeks to the bar's position. In the editor,
 * dragging shows a percentage, and release reloads text from a computed byte offset on a
 * background thread.
 */
package libs;

import android.os.Handler;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.services.PlayerService;
import com.fenbemex.widgets.MiEditor;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final byte mode;
    public final BaseActivity activity;
    
    public SeekBarListener(final BaseActivity activity, final byte mode) {
        this.mode = mode;
        this.activity = activity;
    }
    
    private final void noOp(final SeekBar seekBar) {
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        switch (this.mode) {
            case 0: {
                final PlayerActivity playerActivity = (PlayerActivity)this.activity;
                // Bars are told apart by identity; any other SeekBar is ignored.
                if (seekBar == playerActivity.brightnessBar) {
                    playerActivity.refreshUi();
                    final BrightnessTask brightnessTask = playerActivity.brightnessTask;
                    final Handler handler = playerActivity.handler;
                    // The icon is replaced only when it differs, so repeated progress events do
                    // not reset the same drawable.
                    if (playerActivity.brightnessBar.getProgress() == 0) {
                        if (playerActivity.brightnessIcon.getDrawable() != playerActivity.dimIcon) {
                            playerActivity.brightnessIcon.setImageDrawable(playerActivity.dimIcon);
                        }
                    }
                    else if (playerActivity.brightnessIcon.getDrawable() != playerActivity.brightIcon) {
                        playerActivity.brightnessIcon.setImageDrawable(playerActivity.brightIcon);
                    }
                    // Progress becomes a 0 to 1 fraction, so 37 gives 0.37 and 150 clamps to 1.0.
                    // Window attributes are rewritten only on change, and any failure is ignored.
                    final float level = progress / 100.0f;
                    try {
                        final float min = Math.min(1.0f, Math.max(0.0f, level));
                        final WindowManager.LayoutParams attributes = playerActivity.getWindow().getAttributes();
                        if (attributes.screenBrightness != min) {
                            attributes.screenBrightness = min;
                            playerActivity.getWindow().setAttributes(attributes);
                        }
                    }
                    catch (Throwable t) {}
                    // Each change cancels the pending brightnessTask and reposts it, so it runs
                    // once 500 ms after the last change.
                    handler.removeCallbacks(brightnessTask);
                    handler.postDelayed(brightnessTask, 500L);
                }
                else if (seekBar == playerActivity.volumeBar) {
                    playerActivity.refreshUi();
                    // With no audioManager, the volume bar changes only the UI. Otherwise stream 3
                    // is set straight to progress.
                    if (playerActivity.audioManager != null) {
                        CastSession.getCurrent();
                        playerActivity.audioManager.setStreamVolume(3, progress, 0);
                        if (playerActivity.volumeBar.getProgress() == 0) {
                            if (playerActivity.volumeIcon.getDrawable() != playerActivity.volumeMuteIcon) {
                                playerActivity.volumeIcon.setImageDrawable(playerActivity.volumeMuteIcon);
                            }
                        }
                        else if (playerActivity.volumeIcon.getDrawable() != playerActivity.volumeOnIcon) {
                            playerActivity.volumeIcon.setImageDrawable(playerActivity.volumeOnIcon);
                        }
                    }
                }
                else if (seekBar == playerActivity.seekBar) {
                    // Progress is in seconds, so 90 gives 90000 ms for the clock text.
                    final long positionMs = progress * 1000L;
                    final java.lang.String clock = LocaleHelper.formatClock(positionMs);
                    final TextView timeText = playerActivity.timeText;
                    if (timeText != null) {
                        timeText.setText(clock);
                        // A null permissionHelper returns here and also skips the user seek below.
                        // The notification refreshes only when the service is connected and has
                        // one.
                        if (playerActivity.lengthSeconds > 0L) {
                            final PermissionHelper permissionHelper = AppImpl.permissionHelper;
                            if (permissionHelper == null) {
                                return;
                            }
                            final MiXServiceConnection miXServiceConnection = permissionHelper.serviceConnection;
                            if (miXServiceConnection.isConnected()) {
                                final PlayerService playerService = (PlayerService)miXServiceConnection.service;
                                if (playerService.notification != null) {
                                    playerService.updateNotificationContent(playerService.getContentIntent(), false);
                                }
                            }
                        }
                    }
                    // Only user drags seek, here and on a cast session's device. seekPosition is reset
                    // to -1 first.
                    if (fromUser) {
                        playerActivity.seekPosition = -1L;
                        // The seek task runs right away on this thread with the new position, not
                        // posted.
                        playerActivity.seekTask.lastPosition = positionMs;
                        playerActivity.seekTask.run();
                    }
                }
                break;
            }
            // Shows the bar's progress as a percentage, such as 25%.
            default: {
                ((TextEditorActivity)this.activity).loadedPercent.setText(LocaleHelper.formatPlainNumber(progress) + "%");
                break;
            }
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        switch (this.mode) {
            case 0: {
                final PlayerActivity playerActivity = (PlayerActivity)this.activity;
                final PermissionHelper permissionHelper = AppImpl.permissionHelper;
                // Tracking counts only when a helper exists and reports a positive duration.
                if (permissionHelper != null && permissionHelper.getDuration() > 0L) {
                    playerActivity.isTracking = true;
                }
                else {
                    playerActivity.isTracking = false;
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        switch (this.mode) {
            case 0: {
                final PlayerActivity playerActivity = (PlayerActivity)this.activity;
                // Cleared before the duration check, so tracking always ends on release.
                playerActivity.isTracking = false;
                final PermissionHelper permissionHelper = AppImpl.permissionHelper;
                if (permissionHelper != null && permissionHelper.getDuration() > 0L) {
                    if (seekBar == playerActivity.seekBar) {
                        // Seconds to ms: progress 42 seeks to 42000.
                        playerActivity.seekTo(playerActivity.seekBar.getProgress() * 1000L);
                    }
                }
                break;
            }
            default: {
                final TextEditorActivity textEditorActivity = (TextEditorActivity)this.activity;
                final MiEditor currentEditor = textEditorActivity.currentEditor;
                try {
                    // For example, totalLength 10000 at 25% targets 2500. The current window span
                    // (chars, scaled to bytes by loadedBytes / offset) is then subtracted, floored at 0.
                    final long target = currentEditor.file.size * seekBar.getProgress() / 100L;
                    // For example, a buffer of 500 gives a span of 1000.
                    final int span = currentEditor.buffer.length * 2;
                    // With target 2500 and offset 0, the whole span is subtracted, giving 1500.
                    // With offset 4000 and loadedBytes 2000, 2000*1000/4000 = 500 is subtracted,
                    // giving 2000. A target below what is subtracted gives 0.
                    final long max = Math.max(0L, target - (currentEditor.offset > 0L ? currentEditor.loadedBytes * span / currentEditor.offset : span));
                    // Reloads only when the new start differs from loadedBytes. The builder is
                    // replaced before startLoad and the thread start, so the task begins with
                    // empty text.
                    if (currentEditor.loadedBytes != max) {
                        currentEditor.textBuilder = new StringBuilder();
                        textEditorActivity.startLoad(currentEditor);
                        new InterruptibleThread(new EditorSeekTask(this, currentEditor, max, (byte)1)).start();
                    }
                }
                catch (Throwable t) {
                    // Any failure, such as a missing editor or file, is logged and not rethrown.
                    AppLogger.errorWithThrowable("TextEditorAct", "STOP_TRACKING", t);
                }
                break;
            }
        }
    }
}
