package libs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

/**
 * The "settings" button of the send-to-FTP-server dialog: asks for the port that dialog sends to.
 * Its OK (ClickAction 16) takes a port from 1 to 65535 for this open of the dialog, keeps it as
 * SEND_CONFIG_KEY, shows it in the dialog and restarts a running scan on it.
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
        MessageDialog portDialog = new MessageDialog(activity, LocaleHelper.getString(R.string.port), null, 0);
        MiEditText portEdit = portDialog.addInputLine(R.string.port, String.valueOf(ServerWidgetHelper.ftpState.port));
        portDialog.okListener = new ClickAction(portEdit, portDialog, dialog, (byte) 16);
        portDialog.dismissOnOk = false;
        portDialog.setPositiveButton(R.string.ok);
        portDialog.setNegativeButton(R.string.cancel);
        portDialog.showForced(true);
    }
}
