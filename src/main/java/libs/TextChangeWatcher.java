/*
 * A single TextWatcher whose kind byte sets both the target's type and how it reacts to edits.
 * After a change, kind 0 sets a dialog's OK label to next when text is present or to skip when it
 * is empty. Kind 2 schedules a server-config refresh, and kind 3 refreshes the localize adapter.
 * While text changes, kind 1 reruns a search if its controller is searching, and any other kind
 * outside 0 to 3 parses the text as a permission mode. beforeTextChanged takes no action.
 */
package libs;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.LocalizeActivity;
import com.fenbemex.beta.R;

public final class TextChangeWatcher implements TextWatcher {
   public final byte kind;
   public final Object target;

   public TextChangeWatcher(Object target, byte kind) {
      this.kind = kind;
      this.target = target;
   }

   private final void afterSearchTextChanged(Editable editable) {
   }

   private final void afterPermissionTextChanged(Editable editable) {
   }

   private final void beforeDialogTextChanged(CharSequence text, int start, int count, int after) {
   }

   private final void beforeSearchTextChanged(CharSequence text, int start, int count, int after) {
   }

   private final void beforeServerTextChanged(CharSequence text, int start, int count, int after) {
   }

   private final void beforeLocalizeTextChanged(CharSequence text, int start, int count, int after) {
   }

   private final void beforePermissionTextChanged(CharSequence text, int start, int count, int after) {
   }

   private final void onDialogTextChanged(CharSequence text, int start, int before, int count) {
   }

   private final void onServerTextChanged(CharSequence text, int start, int before, int count) {
   }

   private final void onLocalizeTextChanged(CharSequence text, int start, int before, int count) {
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      byte kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 0:
            // For kind 0 the target must be a MessageDialog, or the cast throws
            // ClassCastException.
            BaseDialog dialog = (MessageDialog)target;
            if (editable != null && editable.length() > 0) {
               dialog.setOkTextRes(R.string.next);
            } else {
               dialog.setOkTextRes(R.string.skip);
            }
            return;
         case 1:
            break;
         case 2:
            ConfigServerActivity serverActivity = (ConfigServerActivity)target;
            serverActivity.scheduleRefresh();
            break;
         case 3:
            LocalizeActivity localizeActivity = (LocalizeActivity)target;
            localizeActivity.refreshAdapter();
         default:
            return;
      }

   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
      byte kind = this.kind;
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      byte kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 0:
            break;
         case 1:
            ActionBarController controller = (ActionBarController)target;
            // Concatenating with an empty string turns the CharSequence into a String for the
            // search call.
            String query = text + "";
            if (controller.searching) {
               controller.runSearch2(query, SearchDialog.getOptions(), false);
            }
            break;
         case 2:
         case 3:
            break;
         default:
            // The default branch covers kinds above 3 and also negative kinds, and for all of them
            // the target must be a PermissionDialog.
            PermissionDialog permissionDialog = (PermissionDialog)target;
            // Parsing waits until at least three characters are typed, except for the text "0".
            // For example, "75" is ignored and "755" is parsed as 755. Any non-numeric text makes
            // parseInt throw NumberFormatException.
            if (text.length() < 3 && !text.toString().equals("0")) {
               return;
            }

            // The formatted mode is stored in the dialog's title field and the same string is then
            // applied.
            permissionDialog.applyPermissionString(permissionDialog.title = RootAccess.formatMode(Integer.parseInt("" + text)));
      }

   }
}
