package libs;

import android.graphics.Point;

import com.fenbemex.beta.R;

import java.util.ArrayList;

/**
 * Moves the chosen trashed items back to where they were (BrowseDrawerController.deleteFiles, run
 * behind the waiting dialog), then tells how many files and folders came back and refreshes the
 * grids.
 */
public final class TrashRestoreTask implements ResultListener {
    public final BrowseDrawerController controller;
    public final ArrayList items;

    public TrashRestoreTask(BrowseDrawerController controller, ArrayList items) {
        this.controller = controller;
        this.items = items;
    }

    @Override
    public final void onResult(ByteProgressListener listener) {
        // x counts the files and y the folders that came back.
        Point restored = new Point();
        RecycleHelper.busy = true;
        try {
            for (Object o : items) {
                RecycleHelper.Item item = (RecycleHelper.Item) o;
                if (controller.taskQueue.restore(item) != null) {
                    if (item.isDirectory) {
                        restored.y++;
                    } else {
                        restored.x++;
                    }
                }
            }
        } finally {
            RecycleHelper.busy = false;
        }
        controller.activity.runOnUiThread(() -> {
            ToastUtils.show(String.format(LocaleHelper.getString(R.string.restored_x_files),
                    LocaleHelper.formatCount(restored, false)));
            controller.refreshAll();
        });
    }
}
