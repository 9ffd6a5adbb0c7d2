package libs;

import android.widget.ImageView;

import com.fenbemex.AppImpl;

public final class ThumbnailTask implements Runnable {
    public final byte mode;
    public final ImageView view;
    public final FileEntry7 item;

    public ThumbnailTask(ImageView view, FileEntry7 item, byte msg) {
        this.mode = msg;
        this.view = view;
        this.item = item;
    }

    @Override
    public final void run() {
        // Mode 0 loads the thumbnail through the shared handler using the entry's modification
        // time; any other mode binds it directly.
        switch (mode) {
            case 0: {
                ThumbnailManager handler = AppImpl.secondaryReporter;
                FileEntry7 entry = item;
                long lastModified = entry.getModifiedTime();
                handler.loadThumbnail(view, entry, lastModified, false, true);
                break;
            }
            default:
                ThumbnailManager.bindThumbnail(view, item);
        }
    }
}
