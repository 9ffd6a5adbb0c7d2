package libs;

import com.fenbemex.activities.PlayerActivity;

/**
 * Listener of the playback session (PermissionHelper). Kind 3 is the player's event listener
 * (VideoPlayer.playbackListener): each event is shown on the player screen bound to the session,
 * on that screen's UI thread; without a screen a finished item is followed by the next one of
 * the queue. Kinds 0 (progress) and 1 (completion) are kept by the session and receive the same
 * events when handed to a player.
 */
public final class SessionListener implements PlaybackListener, Runnable {
    public final PermissionHelper session;
    public final byte kind;
    private final int event;

    public SessionListener(PermissionHelper session, byte kind) {
        this(session, kind, -1);
    }

    private SessionListener(PermissionHelper session, byte kind, int event) {
        this.session = session;
        this.kind = kind;
        this.event = event;
    }

    /** Posts one event to the bound player screen; without a screen it is dropped. */
    private void post(int what) {
        PlayerHolder holder = session.playerHolder;
        if (holder != null) {
            holder.handler.post(new SessionListener(session, kind, what));
        }
    }

    @Override
    public void run() {
        PlayerHolder holder = session.playerHolder;
        if (holder == null || holder.activity.isFinishing()) {
            return;
        }
        PlayerActivity screen = (PlayerActivity) holder.activity;
        switch (event) {
            case 0:
                screen.sync();
                return;
            case 1:
                screen.refreshState();
                return;
            case 2:
                screen.controls.setPlaying(true, true);
                return;
            case 3:
                screen.controls.setPlaying(false, true);
                return;
            case 4:
                screen.updateSpeedView();
                return;
            case 5:
                screen.controls.setBuffering(true);
                return;
            case 6:
                screen.controls.setBuffering(false);
                return;
            case 8:
                screen.playNext();
                return;
            default:
        }
    }

    @Override
    public FileEntry7 getEntry(long targetIndex) {
        synchronized (session.queue) {
            return targetIndex >= 0 && targetIndex < session.queue.size()
                    ? (FileEntry7) session.queue.get((int) targetIndex) : null;
        }
    }

    @Override
    public void onItemChanged(BaseFileModel file, FileEntry7 entry) {
        post(0);
    }

    @Override
    public void onPrepared() {
        session.isPrepared = true;
        post(1);
    }

    @Override
    public void onStart() {
        post(2);
    }

    @Override
    public void onStop() {
        post(3);
    }

    @Override
    public void onPause() {
        post(3);
    }

    @Override
    public void onSpeedChanged(double speed) {
        session.playbackRate = (float) speed;
        post(4);
    }

    @Override
    public void onBufferingStart() {
        post(5);
    }

    @Override
    public void onBufferingEnd() {
        post(6);
    }

    @Override
    public void onError(String error) {
        // The player screen logs it, stops loading and shows "not supported".
        PlayerHolder holder = session.playerHolder;
        if (holder != null) {
            holder.handler.post(new UiTask(holder, error, false, (byte) 5));
        }
    }

    @Override
    public void onPlaybackComplete(boolean z) {
        session.isPrepared = false;
        if (session.playerHolder != null) {
            post(8);
            return;
        }
        // Without a player screen (audio in the background) the session goes on to the next item
        // itself and stops after the last one.
        final ThemeParams current = session.currentItem;
        if (current == null) {
            return;
        }
        final int next = current.index + 1;
        int size;
        synchronized (session.queue) {
            size = session.queue.size();
        }
        if (next >= size) {
            return;
        }
        new InterruptibleThread(new Runnable() {
            @Override
            public void run() {
                session.selectItem(next);
                session.play(0L);
            }
        }).start();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        session.width = width;
        session.height = height;
        post(1);
    }
}
