package libs;

import java.util.ArrayList;

public final class TrackSelectTask implements Runnable {
    public final byte mode;
    public final PermissionHelper player;
    public final int index;

    public TrackSelectTask(PermissionHelper player, int index, byte msg) {
        this.mode = msg;
        this.player = player;
        this.index = index;
    }

    @Override
    public final void run() {
        byte msg = mode;
        int selectIndex = index;
        PermissionHelper player = this.player;
        switch (msg) {
            // Mode 0 wraps the index when an item is current: past the end goes to 0, below 0 goes
            // to the last item.
            case 0: {
                ArrayList<FileEntry6> queue = player.queue;
                if (player.currentItem != null) {
                    if (selectIndex >= queue.size()) {
                        selectIndex = 0;
                    }
                    if (selectIndex < 0) {
                        selectIndex = queue.size() - 1;
                    }
                    player.selectItem(selectIndex);
                }
                if (player.hasMediaSession()) {
                    player.updatePlaybackState(11, 0L);
                }
                // Both modes start playback from position 0.
                player.play(0L);
                break;
            }
            default: {
                // No wrapping here; the index is passed as given.
                player.selectItem(selectIndex);
                player.play(0L);
                break;
            }
        }
    }
}
