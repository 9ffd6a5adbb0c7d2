/*
 * Click handler with two modes. Mode 0 saves the log settings from two edit fields and restarts
 * logging. Any other mode passes a menu-order choice from an OptionDialog to
 * PreferenceActivity.saveMenuOrder. Each constructor fixes the mode, and the shared fields hold
 * different types in each.
 */
package libs;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.widgets.MiEditText;

public final class PreferenceClickListener3 implements View.OnClickListener {
  public final byte mode;
  public final KeyEvent.Callback owner;
  public final KeyEvent.Callback target;
  public final int index;

  public PreferenceClickListener3(PreferenceActivity activity, OptionDialog dialog, int index) {
    this.mode = (byte) 1;
    this.owner = activity;
    this.target = dialog;
    this.index = index;
  }

  public PreferenceClickListener3(MiEditText countField, int defaultCount, MiEditText pathField) {
    this.mode = (byte) 0;
    this.owner = countField;
    this.index = defaultCount;
    this.target = pathField;
  }

  @Override
  public void onClick(View view) {
    byte mode = this.mode;
    int index = this.index;
    KeyEvent.Callback target = this.target;
    KeyEvent.Callback owner = this.owner;
    switch (mode) {
      case 0:
        EditText countField = (MiEditText) owner;
        EditText pathField = (MiEditText) target;
        boolean checking = PreferenceActivity.checkingUpdates;
        // Caps the parsed count at 99, so a parsed 250 is stored as "99"; there is no lower bound
        // here.
        int maxFiles = Math.min(99, AppUtils4.parseIntOr(index, "" + countField.getText()));
        AppImpl.storage.put("MAX_LOG_FILES", java.lang.String.valueOf(maxFiles));
        AppImpl.storage.put("LOG_PATH", StringUtils2.escapeFileName("" + pathField.getText()));
        // Logging is shut down first, then a daemon worker running a Codec task starts, then the
        // logger thread restarts. The daemon flag keeps that worker from holding the process open.
        AppLogger.waitAndClose();
        InterruptibleThread thread = new InterruptibleThread(new Codec((byte) 8));
        thread.setDaemon(true);
        thread.start();
        AppLogger.startThread();
        break;

      default:
        PreferenceActivity.saveMenuOrder((PreferenceActivity) owner, (OptionDialog) target, index);
    }

  }
}
