package libs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * The "settings" button of the send-to-FTP-server dialog: closes the dialog and opens the FTP
 * server's settings page.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public SettingsClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.startActivity(ServerWidgetHelper.ftpConfigIntent(activity));
    }
}
