package libs;

import java.util.HashSet;

/**
 * After entries were hidden or shown (kind 16, on a worker thread): the local folders among them
 * are scanned into the media store again, so media apps follow the new state.
 */
public final class HiddenRefreshTask implements Runnable {
    public final HashSet folders;
    public final byte kind;

    public HiddenRefreshTask(HashSet folders, byte kind) {
        this.folders = folders;
        this.kind = kind;
    }

    @Override
    public final void run() {
        for (Object folder : folders) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            FileUrlCheck.scanMedia((FileEntry7) folder, true, true, true);
        }
    }
}
