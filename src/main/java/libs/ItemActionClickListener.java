/*
 * Handles a click on a map of entries that belong to a file, passing the file, a char-array
 * password and a name on to dialogs. Actions 0 and 2 open the create-key dialog with the map's
 * keys, tagged with mode 0 or mode 1. Action 1 asks for confirmation, and a confirmed deletion
 * runs in DialogClickHandler3 with the same data.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.HashMap;

public final class ItemActionClickListener implements android.view.View.OnClickListener {
    public final char[] password;
    public final FileEntry7 file;
    public final byte action;
    public final java.lang.String name;
    public final Activity activity;
    public final HashMap entries;

    /**
     * This constructor fixes the action to 1, the delete-confirmation path.
     */
    public ItemActionClickListener(HashMap linkedHashMap, Activity activity, FileEntry7 file, char[] cArr, java.lang.String str) {
        this.action = (byte) 1;
        this.entries = linkedHashMap;
        this.activity = activity;
        this.file = file;
        this.password = cArr;
        this.name = str;
    }

    @Override
    public final void onClick(android.view.View view) {
        HashMap hashMap = this.entries;
        switch (this.action) {
            case 0:
                // A fresh list of the current keys is passed, and the ViewTag carries the map and
                // the clicked view.
                CertificateViewer.showCreateKeyDialog(this.activity, new ArrayList(hashMap.keySet()), this.file, this.password, this.name, new ViewTag(hashMap, view, (byte) 0));
                break;
            case 1:
                HashMap hashMap2 = this.entries;
                // An empty map only shows a no-item toast, after cancelling any toast already
                // shown.
                if (hashMap2.size() == 0) {
                    ToastUtils.cancel();
                    ToastUtils.show(this.activity, R.string.no_item, 0, false);
                } else {
                    BaseDialog dialog = new MessageDialog(this.activity, LocaleHelper.getString(R.string.delete), LocaleHelper.getString(R.string.are_you_sure), 0);
                    // Nothing is removed here; the handler acts only if Yes is pressed, and it
                    // receives the clicked view and this same map.
                    dialog.okListener = new DialogClickHandler3(view, this.file, this.password, this.name, hashMap2, this.activity);
                    dialog.setPositiveButton(R.string.yes);
                    dialog.setNegativeButton(R.string.no);
                    dialog.setCancelable(true);
                    dialog.showForced(false);
                }
                break;
            default:
                // Any action other than 0 or 1 behaves like action 0 but tags the dialog with mode
                // 1.
                CertificateViewer.showCreateKeyDialog(this.activity, new ArrayList(hashMap.keySet()), this.file, this.password, this.name, new ViewTag(hashMap, view, (byte) 1));
                break;
        }
    }

    /**
     * The caller chooses the action here, and the arguments come in a different order from the
     * other constructor.
     */
    public ItemActionClickListener(Activity activity, HashMap linkedHashMap, FileEntry7 file, char[] cArr, java.lang.String str, byte b) {
        this.action = b;
        this.activity = activity;
        this.entries = linkedHashMap;
        this.file = file;
        this.password = cArr;
        this.name = str;
    }
}
