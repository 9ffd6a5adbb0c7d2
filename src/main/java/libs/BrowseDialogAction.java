package libs;

import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

/**
 * The buttons of the user agreement dialog: agree (kind 1) stores the agreement, decline (kind 2)
 * withdraws it, close (kind 3) leaves it as it is. The dialog then closes, and its dismiss handler
 * ends the activity unless the agreement is stored. Kind 4 is the add button of the dialog for a
 * USB drive with no path: it opens the document tree picker, whose result (code 120) adds the
 * drive.
 */
public final class BrowseDialogAction implements View.OnClickListener {
    public final BrowseActivity activity;
    public final byte kind;

    public BrowseDialogAction(BrowseActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1:
                AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
                break;
            case 2:
                AppImpl.storage.setCustomKey("AGREE_PRIVACY", "false");
                break;
            case 4:
                ExternalStorageMap.openTreePicker(this.activity, 120);
                break;
            default:
                break;
        }
    }
}
