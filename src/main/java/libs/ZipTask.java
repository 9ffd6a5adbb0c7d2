package libs;

import com.fenbemex.activities.ContentViewerActivity;

import java.util.LinkedHashSet;

/**
 * Jobs of the HTML viewer's menu. Kind 0 (on a worker thread) shares the shown document; kind 1
 * (posted after the find box took focus) opens the keyboard on the find box.
 */
public final class ZipTask implements Runnable {
    public final ContentViewerActivity activity;
    public final byte kind;

    public ZipTask(ContentViewerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            AppUtils2.toggleKeyboard(activity, activity.findBox, true);
            return;
        }
        FileEntry7 entry = activity.currentEntry;
        if (entry == null) {
            return;
        }
        LinkedHashSet<FileEntry7> set = new LinkedHashSet<>();
        set.add(entry);
        IntentHelper.shareFilesBatch(activity, set);
    }
}
