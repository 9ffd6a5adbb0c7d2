/*
 * Maps media session transport callbacks onto the PermissionHelper controller. Play and pause go
 * to a PlayerHolder when one exists, posted to its handler as DispatchRunnable3 kind 5 with a
 * pause flag. Without a holder they go to the bound PlayerService, and only while the connection
 * is up. Seeking, skipping and stopping are forwarded to the controller, and fast-forward and
 * rewind clamp their target to the track bounds. Custom actions are matched by string, and any
 * exception they raise is swallowed.
 */
package libs;

import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.fenbemex.services.PlayerService;

public final class PlayerMediaCallback extends MediaSession.Callback {

    public final PermissionHelper controller;

    public PlayerMediaCallback(PermissionHelper pc) {
        this.controller = pc;
    }

    @Override
    public void onPlay() {
        final PermissionHelper pc = controller;

        // Without a local player, play goes to the service, and only while it is connected;
        // otherwise the press has no effect.
        if (pc.playerHolder == null) {
            if (pc.serviceConnection.isConnected()) {
                ((PlayerService) pc.serviceConnection.service).togglePlayPause(false);
            }
        } else {
            final PlayerHolder ph = pc.playerHolder;

            // Posting runs the toggle on the handler's thread; the flag is false for play here and
            // true for pause in onPause, as with togglePlayPause.
            if (ph != null) {
                ((Handler) ph.handler).post(new DispatchRunnable3(ph, false, (byte) 5));
            }
        }
    }


    @Override
    public void onPause() {
        final PermissionHelper pc = controller;

        if (pc.playerHolder == null) {
            if (pc.serviceConnection.isConnected()) {
                ((PlayerService) pc.serviceConnection.service).togglePlayPause(true);
            }
        } else {
            final PlayerHolder ph = pc.playerHolder;

            if (ph != null) {
                ((Handler) ph.handler).post(new DispatchRunnable3(ph, true, (byte) 5));
            }
        }
    }

    @Override
    public void onSkipToNext() {
        // Skip-to-next is handled by preparePlayer(false) on the controller.
        controller.preparePlayer(false);
    }
    @Override
    public void onFastForward() {
        final PermissionHelper pc = controller;
        // Jumps 15 seconds ahead but not past the end: at 100000 ms in a 110000 ms track the seek
        // goes to 110000.
        pc.seekTo(Math.min(pc.getDuration(), pc.getPosition() + 15000L));
    }
    @Override
    public void onRewind() {
        final PermissionHelper pc = controller;
        // Jumps 5 seconds back but not before the start: at 3000 ms the seek goes to 0.
        pc.seekTo(Math.max(0L, pc.getPosition() - 5000L));
    }

    @Override
    public void onSkipToPrevious() {
        // Skip-to-previous is handled by loadNextAsync on the controller.
        controller.loadNextAsync();
    }

    @Override
    public void onStop() {
        controller.stopPlayer();
    }

    @Override
    public void onSeekTo(long position) {
        controller.seekTo(position);
    }

    @Override
    public void onCommand(String command, Bundle extras, ResultReceiver cb) {
        // Session commands are only logged; nothing is executed and the result receiver is not
        // used.
        AppLogger.debugFormat("Player", "CMD", command);
    }



    @Override
    public void onCustomAction(final String action, Bundle extras) {
        // A null or empty action is ignored before the switch, so the switch never sees a null
        // string.
        if (StringUtils2.isEmpty(action)){
            return;
        }
        // Any Throwable raised while handling an action is caught below and discarded.
        try {
            switch (action){
                case "com.fenbemex.ACTION_RATE":
                    // The rate action is accepted but does nothing.
                    break;

                case "com.fenbemex.ACTION_STOP_NOTIFICATION":

                    final PlayerService service = (PlayerService) controller.serviceConnection.service;
                    // The service reference is null when the connection has no bound service, in
                    // which case nothing is stopped.
                    if (service != null){ service.stopPlayback(); }

                    break;

            }

        }catch (Throwable th){

        }
    }



}
