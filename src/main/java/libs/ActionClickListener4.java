/*
 * Handles clicks on the options of a preference dialog and picks the work by the fixed action
 * byte. 0 resets the settings, 1 clears the saved menu orders, 2 resets the skin, 3 removes
 * downloaded locales, 4 checks for updates, and any other value opens the theme chooser.
 */
package libs;

import android.content.SharedPreferences;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PreferenceActivity;

import java.io.File;

public final class ActionClickListener4 implements View.OnClickListener {
	public final PreferenceActivity activity;
	public final OptionDialog dialog;
	public final byte action;

	public ActionClickListener4(final PreferenceActivity parent, final OptionDialog dialog, final byte action) {
		this.action = action;
		this.activity = parent;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		switch (action) {
		case 0:
			PreferenceActivity.confirmReset(activity, dialog);
			break;
		case 1:
			// Clears both the saved key and the cached copy. It then sets bit 0x80 in resultFlags
			// and returns all accumulated flags as the activity result.
			final SharedPreferences.Editor editor = AppImpl.storage.editor;
			editor.remove("menu_orders");
			editor.commit();
			AppImpl.storage.menuOrders = null;
			activity.resultFlags |= 0x80 ;
			activity.setResult(activity.resultFlags);
			activity.updateView(11, false);
			dialog.dismiss();
			break;
		case 2:
			activity.resetSkin(dialog);
			break;
		case 3:
			boolean change = !"en".equalsIgnoreCase(AppImpl.storage.getDefaultLocale());
			// Switch to English before the downloaded locales are deleted
			if (change) {
				PreferenceActivity.saveDefaultLocale("en");
				activity.finishWithFlag();
			}

			// Any failure while deleting is ignored, so the dialog is still dismissed.
			try {
				RootAccess r = RootAccess.getInstance();
				File ldir = AppUtils2.getFilesFile("locales");
				r.deleteRecursive(ldir.getPath());
			} catch (Throwable ex) { }

			dialog.dismiss();
			break;
		case 4:
		    PreferenceActivity.checkUpdatesNow(activity, dialog, v);
			break;
		default:
			PreferenceActivity.showThemeChooser(activity, dialog);
			break;
		}
	}
}
