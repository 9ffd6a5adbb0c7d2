/*
 * Routes clicks in the preference screen's add-on and skin dialogs to static PreferenceActivity
 * handlers. The kind byte picks the handler, and each handler receives the activity, item list and
 * dialog stored at construction.
 */
package libs;

import android.view.View;

import com.fenbemex.activities.PreferenceActivity;

import java.util.ArrayList;

public final class PreferenceClickListener2 implements View.OnClickListener {

	public final byte kind;
	public final PreferenceActivity activity;
	public final ArrayList items;
    public final OptionDialog dialog;

    /**
     * General constructor: the caller picks the kind explicitly.
     */
    public PreferenceClickListener2(PreferenceActivity baseActivity, ArrayList arrayList, OptionDialog optionDialog, byte b) {

        this.kind = b;
        this.activity = baseActivity;
        this.items = arrayList;
        this.dialog = optionDialog;
	}


    /**
     * Shortcut for kind 2, the skin load handler; note the dialog and list arguments come in the
     * opposite order to the general constructor.
     */
    public PreferenceClickListener2(PreferenceActivity baseActivity, OptionDialog optionDialog, ArrayList arrayList) {
        this.kind = 2;
        this.activity = baseActivity;
		this.dialog = optionDialog;
		this.items = arrayList;
	}

	@Override
	public void onClick(final View n2) {
		switch (kind) {
			case 0:
				PreferenceActivity.uninstallAddon(n2, activity, items, dialog);
				break;
			case 1:
				PreferenceActivity.showAddonInstaller(activity, items, dialog);
				break;
			case 2:
				PreferenceActivity.startSkinLoad(n2, activity, items, dialog);
				break;
			case 3:
				PreferenceActivity.showSkinOptions(n2, activity, items, dialog);
				break;
			// Kind 4 and any other value not listed, including negatives, open the skin actions.
			default:
				PreferenceActivity.showSkinActions(n2,activity, items, dialog);
				break;
		}
	}
}
