package libs;

import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.beta.R;

import java.util.ArrayList;

/**
 * A job run behind the waiting dialog (TaskRunner). Kind 5: the image viewer's rename of the
 * shown file to the name typed; the result is told by a toast, and the media index and the
 * shown slide learn the new path.
 */
public final class SaveTask implements ResultListener {
    public final Object owner;
    public final Object target;
    public final Object value;
    public final byte kind;

    public SaveTask(ImageViewerActivity activity, FileEntry7 file, String newName, byte kind) {
        this.owner = activity;
        this.target = file;
        this.value = newName;
        this.kind = kind;
    }

    @Override
    public void onResult(ByteProgressListener listener) {
        FileEntry7 file = (FileEntry7) target;
        FileEntry7 renamed = null;
        try {
            renamed = file.getFileSystem().rename(file, (String) value);
        } catch (Throwable e) {
            AppLogger.errorTagged("ImageViewerAct", StringUtils2.describe(e));
        }
        ToastUtils.cancel();
        if (renamed == null) {
            ToastUtils.show(R.string.failed);
            return;
        }
        FileStateTracker.addMedia(renamed, false);
        // The shown slide takes the renamed file; ViewRefresh keeps the position and tells done.
        ImageViewerActivity viewer = (ImageViewerActivity) owner;
        ArrayList<ImagePage> pages = new ArrayList<>(viewer.slider.getAdapter().items);
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).item == file) {
                renamed.position = file.position;
                pages.set(i, new ImagePage(renamed));
            }
        }
        viewer.runOnUiThread(new ViewRefresh(viewer, pages, (byte) 1));
    }
}
