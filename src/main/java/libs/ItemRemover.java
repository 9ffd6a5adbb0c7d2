package libs;

import android.content.DialogInterface;

import com.fenbemex.activities.BrowseActivity;

/**
 * Dismiss listener of a dialog the browse screen tracks (BrowseActivity.registerDialog): the
 * dismissed dialog is taken off the tracked list, so it is not dismissed again later.
 */
public final class ItemRemover implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (dialog instanceof BaseDialog && ((BaseDialog) dialog).activity instanceof BrowseActivity) {
            ((BrowseActivity) ((BaseDialog) dialog).activity).dialogs.remove(dialog);
        }
    }
}
