package libs;

import android.view.View;
import android.widget.EditText;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The add button of the new-folder dialog: makes the named folder in path, as many times as the
 * clone count asks (the copies get free names, "name (2)" and so on), with the octal permissions
 * typed in the dialog. The work runs off the UI thread; then the grid refreshes and the callback
 * is told.
 */
public final class NewFolderListener implements View.OnClickListener {
    public final BrowseDrawerController controller;
    public final MiEditText countInput;
    public final boolean local;
    public final MessageDialog dialog;
    public final String path;
    public final BrowseGridView holder;
    public final FinishCallback callback;

    public NewFolderListener(BrowseDrawerController controller, MiEditText countInput, boolean local, MessageDialog dialog,
            String path, BrowseGridView holder, FinishCallback callback) {
        this.controller = controller;
        this.countInput = countInput;
        this.local = local;
        this.dialog = dialog;
        this.path = path;
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        final BrowseActivity activity = controller.activity;
        EditText nameInput = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
        if (BaseDialog.validateNotEmpty(activity, nameInput, R.string.enter_name)) {
            return;
        }
        final String name = nameInput.getText().toString().trim();
        EditText modeInput = (EditText) BaseDialog.findSiblingView(view, R.string.permissions);
        // The file systems take the mode as its octal digits in a decimal int (755), as AbstractFileSystem's default.
        int defaultMode = local ? 755 : 770;
        int parsedMode;
        try {
            parsedMode = modeInput == null ? defaultMode : Integer.parseInt(modeInput.getText().toString());
        } catch (NumberFormatException e) {
            parsedMode = defaultMode;
        }
        final int mode = parsedMode;
        final int count = Math.max(1, AppUtils4.parseIntOr(1, countInput.getText().toString()));
        view.setEnabled(false);
        // The job is the controller's pending task, so closing the dialog (DismissHandler 0) stops it.
        controller.pendingTaskA = new WorkerThread(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    AbstractFileSystem fs = holder.getIAdapter().getFileSystem();
                    String target = StringUtils2.joinPath(path, name);
                    for (int i = 0; i < count && !Thread.currentThread().isInterrupted(); i++) {
                        String free = fs.getUniquePath(false, target, "", new AtomicInteger(1), true, true);
                        if (fs.createFolder(free, null, mode) == null) {
                            failed = true;
                            break;
                        }
                    }
                } catch (Throwable e) {
                    AppLogger.errorTagged("NEW_FOLDER", StringUtils.describe(e));
                    failed = true;
                }
                final boolean showError = failed;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showError) {
                            ToastUtils.show(R.string.not_possible);
                        }
                        controller.reload(holder);
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
            }
        });
        controller.pendingTaskA.start();
    }
}
