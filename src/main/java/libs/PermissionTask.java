/*
 * Runs one step of loading and showing file permissions, chosen by the action byte. Action 0
 * resolves the entry and posts action 1 through AppUtils4.newMainHandler(). Action 1 fills the
 * permission dialog from the entry. Any other value writes the permissions into a label of the
 * parent InfoDialog and marks the entry as loaded.
 */
package libs;

import android.widget.TextView;
import com.fenbemex.beta.R;

public final class PermissionTask implements Runnable {
   public final byte action;
   public final PermissionDialog dialog;
   public final FileEntry7 fileInfo;

   public PermissionTask(PermissionDialog dialog, FileEntry7 fileInfo, byte action) {
      this.action = action;
      this.dialog = dialog;
      this.fileInfo = fileInfo;
   }

   @Override
   public final void run() {
      byte action = this.action;
      FileEntry7 info = this.fileInfo;
      PermissionDialog dialog = this.dialog;
      switch (action) {
         case 0 -> {
            FileEntry7 loaded = InfoDialog.resolveEntry(info);
            AppUtils4.newMainHandler().post(new PermissionTask(dialog, loaded, (byte)1));
         }
         case 1 -> {
            String perm = null;
            // Needs at least 10 characters so that characters 1 to 9 can be cut out; for example,
            // "drwxr-xr-x" gives "rwxr-xr-x".
            if (info != null && !StringUtils2.isEmpty(info.getPermissions()) && info.getPermissions().length() >= 10) {
               perm = info.getPermissions().substring(1, 10);
               AppLogger.infoTagged("PermissionDialog", "Permission: " + perm);
               dialog.applyPermissionString(perm);
            } else {
               AppLogger.errorTagged("PermissionDialog", "No file!");
               ToastUtils.cancel();
               ToastUtils.show(R.string.failed);
               dialog.dismiss();
            }
            // The watcher is attached after the string is applied, so text changes made during
            // applyPermissionString do not reach it.
            dialog.octalInput.addTextChangedListener(dialog.textWatcher);
         }
         default -> {
            ViewTask targetHolder = dialog.callback;
            InfoDialog parent = (InfoDialog) targetHolder.target;
            // The label shows the nine permission characters, two spaces, the result of
            // RootAccess.parseMode and a trailing "  >".
            parent.currentEntry = info;
            ((TextView)parent.findViewById(targetHolder.arg))
                    .setText(new StringBuilder(info.getPermissions().substring(1, 10)).append("  ").append(RootAccess.parseMode(info.getPermissions())).append("  >").toString());
            info.permissionsLoaded = true;
            DeviceInfo.added(info);
         }
      }
   }
}
