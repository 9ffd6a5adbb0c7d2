package libs;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

/** Creates a new gocryptfs vault from the setup dialog, on the progress worker. */
public final class CreateVaultAction implements ResultListener {
    public final BrowseGridView grid;
    public final EditText nameText;
    public final GocryptfsConfig config;
    public final EditText keyText;
    public final boolean savePassword;
    public final ElementBinder binder;
    public final View anchor;
    public final MessageDialog dialog;
    public final Activity activity;

    public CreateVaultAction(BrowseGridView grid, EditText nameText, GocryptfsConfig config, EditText keyText,
            boolean savePassword, ElementBinder binder, View anchor, MessageDialog dialog, Activity activity) {
        this.grid = grid;
        this.nameText = nameText;
        this.config = config;
        this.keyText = keyText;
        this.savePassword = savePassword;
        this.binder = binder;
        this.anchor = anchor;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onResult(ByteProgressListener listener) {
        RemoteStorageRoot.createVault(grid, nameText, config, keyText, savePassword, binder, anchor, dialog, activity);
    }
}
