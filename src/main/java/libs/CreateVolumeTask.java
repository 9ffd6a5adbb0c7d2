package libs;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

/** Creates a new EncFS volume from the setup dialog, on the progress worker. */
public final class CreateVolumeTask implements ResultListener {
    public final BrowseGridView grid;
    public final EditText nameText;
    public final EncfsConfig config;
    public final EditText keyText;
    public final ElementBinder binder;
    public final View anchor;
    public final MessageDialog dialog;
    public final Activity activity;

    public CreateVolumeTask(BrowseGridView grid, EditText nameText, EncfsConfig config, EditText keyText,
            ElementBinder binder, View anchor, MessageDialog dialog, Activity activity) {
        this.grid = grid;
        this.nameText = nameText;
        this.config = config;
        this.keyText = keyText;
        this.binder = binder;
        this.anchor = anchor;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onResult(ByteProgressListener listener) {
        LocalStorageRoot.createVolume(grid, nameText, config, keyText, binder, anchor, dialog, activity);
    }
}
