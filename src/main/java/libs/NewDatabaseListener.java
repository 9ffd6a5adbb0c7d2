package libs;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import com.fenbemex.beta.R;

import java.io.File;

/**
 * OK of the new database dialog (BrowseDrawerController, menu "database"): creates an empty SQLite
 * database under the typed name in the grid's folder, off the UI thread, then shows it in the grid.
 */
public final class NewDatabaseListener implements View.OnClickListener {
    public final BrowseDrawerController controller;
    public final BaseDialog dialog;
    public final BrowseGridView holder;

    public NewDatabaseListener(BrowseDrawerController controller, BaseDialog dialog, BrowseGridView holder) {
        this.controller = controller;
        this.dialog = dialog;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        EditText nameInput = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
        if (BaseDialog.validateNotEmpty(controller.activity, nameInput, R.string.enter_name)) {
            return;
        }
        String path = StringUtils.join(holder.getIAdapter().path, nameInput.getText().toString().trim());
        new WorkerThread(() -> {
            try {
                if (new File(path).exists()) {
                    ToastUtils.show(R.string.file_exists);
                    return;
                }
                SQLiteDatabase.openOrCreateDatabase(new File(path), null).close();
                controller.activity.runOnUiThread(() -> controller.openCreatedEntry(path, false, true));
            } catch (Throwable e) {
                Logger3.error("HUB", StringUtils.stackTrace(e));
                ToastUtils.show(R.string.failed);
            }
        }).start();
    }
}
