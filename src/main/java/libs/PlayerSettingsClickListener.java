/*
 * Applies the values from a player settings form when it is clicked. It reads the mode, charset,
 * size and colour controls, stores them on the shared AppImpl.permissionHelper, restyles the
 * activity's subtitle view and refreshes the subtitles. When a mode control is present, video
 * playback is stopped and restarted about 300 ms later; otherwise the helper is told to switch to
 * the stored index. Nothing happens while AppImpl.permissionHelper is null, and any error is
 * logged instead of thrown.
 */
package libs;

import android.view.View;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.util.ArrayList;

public final class PlayerSettingsClickListener implements View.OnClickListener {
    /**
     * May be null; then no track or index is read or applied, and playback is not restarted.
     */
    public final MiCombo modeCombo;
    public final boolean isVideo;
    public final ArrayList modeItems;
    public final MiCombo charsetCombo;
    public final ArrayList charsetItems;
    public final MiEditText sizeText;
    public final MiCombo colorCombo;
    public final PlayerActivity activity;

    public PlayerSettingsClickListener(PlayerActivity activity, MiCombo modeCombo, boolean isVideo, ArrayList modeItems, MiCombo charsetCombo, ArrayList charsetItems, MiEditText sizeText, MiCombo colorCombo) {
        this.activity = activity;
        this.modeCombo = modeCombo;
        this.isVideo = isVideo;
        this.modeItems = modeItems;
        this.charsetCombo = charsetCombo;
        this.charsetItems = charsetItems;
        this.sizeText = sizeText;
        this.colorCombo = colorCombo;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity playerActivity = this.activity;
        MiCombo modeCombo = this.modeCombo;
        boolean isVideo = this.isVideo;
        ArrayList modeItems = this.modeItems;
        MiCombo charsetCombo = this.charsetCombo;
        ArrayList charsetItems = this.charsetItems;
        EditText sizeText = this.sizeText;
        MiCombo colorCombo = this.colorCombo;
        boolean active = PlayerActivity.isOpen;
        try {
            PermissionHelper permissionHelper = AppImpl.permissionHelper;
            if (permissionHelper != null) {
                if (modeCombo != null) {
                    if (isVideo) {
                        // For video, the SubtitleTrack in column 0 of the selected entry goes to
                        // the activity; otherwise the entry's itemId becomes the helper's
                        // currentIndex.
                        playerActivity.selectedTrack = (SubtitleTrack) ((ListEntry) modeItems.get(modeCombo.getSelectedIndex())).getDataAt(0);
                    } else {
                        permissionHelper.currentIndex = ((ListEntry) modeItems.get(modeCombo.getSelectedIndex())).itemId;
                    }
                }
                // Index 0 clears playlistCharset to null; any higher index stores that entry's
                // charset.
                if (charsetCombo.getSelectedIndex() > 0) {
                    permissionHelper.playlistCharset = ((CharsetEntry) ((ListEntry) charsetItems.get(charsetCombo.getSelectedIndex())).getDataAt(0)).getCharset();
                } else {
                    permissionHelper.playlistCharset = null;
                }
                // The size text goes through AppUtils4.parseIntOr, with 16 as its first argument,
                // into queueIndex. The next lines use it as the subtitle text size in unit 2,
                // which Android's TypedValue defines as scaled pixels.
                permissionHelper.queueIndex = AppUtils4.parseIntOr(16, "" + sizeText.getText());
                permissionHelper.seekStep = ((ListEntry) colorCombo.getSelectedItem()).itemId;
                playerActivity.subtitleView.setTextSize(2, permissionHelper.queueIndex);
                // The colour entry's itemId is made fully opaque with alpha 255, then passed to
                // ColorMath.mix together with -1, which is 0xFFFFFFFF as an ARGB int.
                playerActivity.subtitleView.setTextColor(ColorMath.mix(-1, ColorMath.withAlpha(permissionHelper.seekStep, 255)));
                playerActivity.refreshSubtitles();
                if (modeCombo != null) {
                    if (isVideo) {
                        playerActivity.stopPlayback();
                        try {
                            // An interrupt during this pause is swallowed, and the restart still
                            // runs.
                            Thread.sleep(300);
                        } catch (Throwable ignored) {
                        }
                        playerActivity.restartPlayback();
                    } else {
                        permissionHelper.setSubtitleTrack(permissionHelper.currentIndex);
                    }
                }
            }
        } catch (Throwable th) {
            // Settings stored before a failure, such as a bad index or cast in a lookup, stay
            // applied.
            AppLogger.errorFormat("PlayerAct", "SPU", StringUtils2.stackTrace(th));
        }
    }
}
