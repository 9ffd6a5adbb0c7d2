/*
 * Runs one of three actions chosen by mode, with target and payload holding different types in
 * each. Mode 1 asks the RunCommandService of the given package to run a shell command in a
 * foreground session. Mode 0 stores "1" under a key in AppImpl.storage and, if flag is set,
 * finishes an activity. Any other mode tells a UsbStorageHelper about a mount. Each branch casts
 * target and payload to its own types, so a mismatched pair fails with ClassCastException.
 */
package libs;

import android.content.Intent;
import android.os.Bundle;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;

public final class ActionCommand implements Runnable {
  public final byte mode;
  public final java.lang.Object target;
  public final Comparable payload;
  public final boolean flag;

  /**
   * Builds a mode-1 command: packageName prefixes every extra key and the intent action, and
   * useShell selects how the command is wrapped.
   */
  public ActionCommand(java.lang.String packageName, boolean useShell, java.lang.String command) {
    this.mode = 1;
    this.payload = packageName;
    this.flag = useShell;
    this.target = command;
  }

  public ActionCommand(java.lang.Object target, Comparable payload, boolean flag, byte mode) {
    this.mode = mode;
    this.target = target;
    this.payload = payload;
    this.flag = flag;
  }

  @Override
  public void run() {
    byte mode = this.mode;
    boolean flag = this.flag;
    Comparable payload = this.payload;
    java.lang.Object target = this.target;
    switch (mode) {
      case 0:
        // Mode 0 breaks out to the code after the switch instead of returning.
        break;

      case 1:
        java.lang.String packageName = (java.lang.String) payload;
        java.lang.String command = (java.lang.String) target;

        // Runs the command in a Termux session through its RunCommandService.
        try {
          Bundle extras = new Bundle();
          extras.putString("" + packageName + ".RUN_COMMAND_PATH", VolumeRegistry.appDataRoot + "/com.termux/files/usr/bin/login");
          java.lang.String[] arguments;
          // With useShell the command is passed as $0 to sh -c, so its text is not spliced into
          // the script: "ls" gives the arguments -c, sh -c "$0" ; bash -il, and ls. Otherwise it
          // is appended directly, giving -c and "ls ; bash -il". Either way a login bash follows,
          // so the session stays open.
          if (flag) {
            arguments = new java.lang.String[] {"-c", "sh -c \"$0\" ; bash -il", command};
          } else {
            arguments = new java.lang.String[] {"-c", command.concat(" ; bash -il")};
          }

          extras.putStringArray("" + packageName + ".RUN_COMMAND_ARGUMENTS", arguments);
          extras.putBoolean("" + packageName + ".RUN_COMMAND_BACKGROUND", false);
          extras.putString("" + packageName + ".RUN_COMMAND_SESSION_ACTION", "0");
          Intent intent = new Intent();
          intent.setClassName(packageName, packageName + ".app.RunCommandService");
          intent.setAction("" + packageName + ".RUN_COMMAND");
          intent.putExtras(extras);
          // Dereferences AppImpl.alertCode, so a null value raises an exception that the catch
          // below swallows, and the service is never started.
          AppImpl.alertCode.getClass();
          // Any failure to start the service is swallowed, so the caller gets no signal.
          AppContext.appContext.startService(intent);
        } catch (Throwable e) {
        }

        return;

      default:
        ((UsbStorageHelper) target).notifyMounted((CallerInfo) payload, flag);
        return;
    }

    BaseActivity activity = (BaseActivity) target;
    java.lang.String key = (java.lang.String) payload;
    // The key is marked with the string "1" first; the activity is finished afterwards, and only
    // when flag is true.
    AppImpl.storage.put(key, "1");
    if (flag) {
      activity.finishSafely();
    }

  }
}
