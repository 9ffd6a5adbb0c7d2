/*
 * Handles a button press in the options dialog for one locale entry, identified by its path and
 * its row position in the dialog's list. Depending on the button, it opens the localize screen,
 * offers the locale file for saving, or removes the entry. The dialog is closed afterwards in
 * every case except a failed removal.
 */
package libs;

import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.activities.PreferenceActivity;

public final class ActionDialogListener extends AbstractBase {

    public final PreferenceActivity activity;
    public final java.lang.String path;
    public final OptionDialog dialog;
    public final int position;

    public ActionDialogListener(PreferenceActivity activity, java.lang.String str, OptionDialog dialog, int position) {
        this.activity = activity;
        this.path = str;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public final synchronized void onDialogButton(View view, int which) {
        // Button 0 edits the locale, 1 exports its file, and 2 removes the locale folder.
        if (which != 0) {
            if (which != 1) {
                if (which == 2) {
                    // On failure the dialog stays open and the list is unchanged, because the
                    // method returns before the final dismiss.
                    if (!LocaleHelper.setLocaleFolder(path)) {
                        ToastUtils.show(R.string.failed);
                        return;
                    }
                    // Removing by index relies on the adapter's list still matching the position
                    // captured when this listener was built; refresh then redraws the list.
                    dialog.getAdapter().items.remove(position);
                    dialog.refresh();
                    // If the removed locale was the default one, the default falls back to "en"
                    // and the activity is recreated.
                    if (path.equalsIgnoreCase(AppImpl.storage.getDefaultLocale())) {
                        PreferenceActivity.saveDefaultLocale("en");
                        activity.recreate();
                        dialog.dismiss();
                    }
                }
            } else {
                FileEntry7 fileEntry7 = SdFileSystem.getEntry(LocaleHelper.getLocaleFile(path));
                PreferenceActivity.showSaveFileDialog(activity, fileEntry7);
            }
        } else {
            PreferenceActivity.openLocalizeActivity(activity, path);
        }
        // Reached for buttons 0 and 1, for a successful button 2, and for any other button value;
        // removing the default locale leads to a second dismiss here.
        dialog.dismiss();
    }

}
