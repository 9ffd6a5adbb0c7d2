package libs;

import android.media.AudioManager;

import com.fenbemex.AppImpl;
import com.fenbemex.services.PlayerService;

/**
 * The player service's audio focus: playback pauses when another app takes the focus and, after a
 * short interruption (a call, a navigation prompt), goes on when the focus comes back.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final PlayerService service;
    /** True while playback is paused because of a transient loss. */
    public boolean pausedByLoss;

    public AudioFocusListener(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        PermissionHelper helper = AppImpl.permissionHelper;
        if (helper == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                pausedByLoss = false;
                if (helper.isPlayingNow()) {
                    helper.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (helper.isPlayingNow()) {
                    pausedByLoss = true;
                    helper.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByLoss) {
                    pausedByLoss = false;
                    helper.resume();
                }
                break;
            default:
                break;
        }
    }
}
