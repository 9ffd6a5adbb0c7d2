/*
 * Runs one of three dismiss actions on a dialog, chosen by the kind byte given with the target
 * object.
 */
package libs;

import android.content.DialogInterface;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
   public final byte kind;
   public final java.lang.Object target;

   public DialogDismissHandler(java.lang.Object target, byte kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      byte kind = this.kind;
      java.lang.Object target = this.target;
      switch (kind) {
         case 0:
            BrowseActivity activity = (BrowseActivity)target;
            ThreadGroup threads = BrowseActivity.browseThreads;
            // The key defaults to "false" when absent, so the activity also finishes if the
            // privacy choice was never stored.
            if ("false".equalsIgnoreCase(AppImpl.storage.getCustomKey("AGREE_PRIVACY", "false"))) {
               activity.finish();
            }
            break;
         case 1:
            ListenerHolder holder = (ListenerHolder)target;
            holder.dialog = null;
            break;
         // Any kind other than 0 or 1 expects the target to be an HsvColorPicker.
         default:
            PreferenceActivity.savePicker((HsvColorPicker)target);
            break;
      }

   }
}
