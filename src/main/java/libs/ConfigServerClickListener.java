/*
 * Handles clicks on a server configuration screen in one of two modes fixed at construction. Mode
 * 0 dispatches on the clicked view's id: it adds an account, starts the shortcut or certificate
 * task on a background thread, edits a custom keystore in a dialog, or goes back. Any other mode
 * treats the view as the start/stop button. It refreshes the activity, reads whether the server
 * for the activity's serverType is running, toggles that service and updates the button, then
 * either clears the QR image or rebuilds it on a background thread.
 */
package libs;

import android.text.InputFilter;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.beta.R;
import com.fenbemex.services.DLNAServerService;
import com.fenbemex.services.FTPServerService;
import com.fenbemex.services.HTTPServerService;
import com.fenbemex.services.SFTPServerService;
import com.fenbemex.services.SMBServerService;
import com.fenbemex.widgets.MiButton;
import com.fenbemex.widgets.MiEditText;

public final class ConfigServerClickListener implements android.view.View.OnClickListener {
  /**
   * Selects the branch in onClick: 0 for the settings buttons, any other value for the start/stop
   * button.
   */
  public final byte mode;
  public final ConfigServerActivity activity;

  public ConfigServerClickListener(ConfigServerActivity activity, byte mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onClick(android.view.View view) {
    switch (mode) {
      case 0: {
        boolean editing = ConfigServerActivity.editing;
        int id = view.getId();
        if (id == R.id.add_account) {
          this.activity.showAccountDialog(null);
        } else if (id == R.id.add_shortcut) {
          ConfigServerActivity activity1 = this.activity;
          // The shortcut task runs only when the activity has no unsaved changes; otherwise the
          // click does nothing.
          if (!activity1.dirty) {
            new InterruptibleThread(new ServerActionTask(activity1, (byte) 3)).start();
          }
        } else if (id == R.id.custom_key) {
          ConfigServerActivity activity1 = this.activity;
          BaseDialog dialog = new MessageDialog(activity1, LocaleHelper.getString(R.string.keystore), null, 0);
          // The dialog stays open after OK, so closing it is left to the ClickListener2 set below.
          dialog.dismissOnOk = false;
          // parseSavedState yields null when no keystore is stored; otherwise indexes 0, 1 and 2
          // are read as path, key password and store password, so a non-null result needs at least
          // three entries.
          java.lang.String[] ks = ConfigServerActivity.parseSavedState(activity1.customKey);
          java.lang.String keyPath;
          java.lang.String keyPwd = "";
          java.lang.String storePwd;
          if (ks != null) {
            keyPath = ks[0];
            keyPwd = ks[1];
            storePwd = ks[2];
          } else {
            storePwd = "";
            keyPath = "";
          }
          MiEditText pathText = dialog.addInput(0, LocaleHelper.getString(R.string.enter_path), true, -1, keyPath, null, null, -1, -1, true, -1, null, false, false);
          pathText.setOnClickListener(new ViewClickListener2(activity1, (byte) 9));
          MiEditText keyPwdText = dialog.addInput(1, LocaleHelper.getString(R.string.enter_key_pass), true, 129, keyPwd, new InputFilter[]{new InputFilter.LengthFilter(70)}, null, -1, -1, false, -1, null, false, false);
          MiEditText storePwdText = dialog.addInput(2, LocaleHelper.getString(R.string.enter_pass), true, 129, storePwd, new InputFilter[]{new InputFilter.LengthFilter(70)}, null, -1, -1, false, -1, null, false, false);
          // The OK handler gets the three input fields and the dialog itself, so it can read what
          // was typed when OK is tapped.
          dialog.okListener = new ClickListener2(activity1, pathText, keyPwdText, storePwdText, dialog, (byte) 1);
          dialog.setOkTextRes(R.string.save);
          dialog.setCancelVisible(true);
          dialog.show();
        } else if (id == R.id.certificate) {
          new InterruptibleThread(new ServerActionTask(this.activity, (byte) 0)).start();
        } else if (id == R.id.toggle) {
          this.activity.onBackPressed();
        }
        return;
      }
      default: {
        java.lang.String ip;
        boolean editing = ConfigServerActivity.editing;
        this.activity.refreshRunnable.run();
        boolean running = false;
        // serverType 0 to 4 selects FTP, HTTP, SFTP, SMB or DLNA; any other value leaves running
        // false, and the switch below then toggles no service.
        int i = this.activity.serverType;
        if (i == 4) {
          running = ServerWidgetHelper.isDlnaRunning();
        } else if (i == 0) {
          running = ServerWidgetHelper.isFtpRunning();
        } else if (i == 2) {
          running = SftpServerWidget.isReady();
        } else if (i == 3) {
          running = ServerWidgetHelper.isSmbRunning();
        } else if (i == 1) {
          running = HttpServerWidget.isRunning();
        }
        view.setEnabled(false);
        switch (this.activity.serverType) {
          case 0:
             // Each case passes its service class and the running flag read above, so the toggle
             // is decided by the state just before the click.
             ThreadUtils.toggleService(132465, 2, FTPServerService.class, "", running);
            break;
          case 1:
             ThreadUtils.toggleService(132466, 2, HTTPServerService.class, "", running);
            break;
          case 2:
             ThreadUtils.toggleService(132469, 2, SFTPServerService.class, "", running);
            break;
          case 3:
             ThreadUtils.toggleService(132472, 2, SMBServerService.class, "", running);
            break;
          case 4:
             ThreadUtils.toggleService(132467, 2, DLNAServerService.class, "", running);
            break;
        }
        ConfigServerActivity activity1 = this.activity;
        // !running is the state expected after the toggle; for example, a running FTP server gives
        // false here, so the button shows its stopped state.
        activity1.updateStopButton((MiButton) view, !running);
        // The QR code is only shown when the server is being started.
        if (running || !activity1.qrCodeEnabled) {
          ip = null;
        } else {
          ip = activity1.getQrUrl();
        }
        // A null or empty URL clears any old QR image; otherwise the image is built off the UI
        // thread.
        if (StringUtils.isEmpty(ip)) {
          activity1.qrImage.setImageBitmap(null);
          return;
        } else {
          new InterruptibleThread(new ServerConfigTask(activity1, ip, (byte) 0)).start();
          return;
        }
      }
    }
  }


}
