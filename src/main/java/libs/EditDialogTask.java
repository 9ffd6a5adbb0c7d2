/*
 * Runnable that builds and shows a metadata message dialog around the given editable text, with a
 * copy button and, when both canEdit and withEdit are true, an edit-tag title and an OK listener.
 * The constructor picks kind and thus the branch run takes: kind 0 parents the dialog on the app's
 * main activity, kind 1 on the stored activity. Both branches pass the helper, dialog, entry,
 * activity and callback to DialogClickListener2 and differ only in the listener codes given (0 and
 * 4 versus 2 and 7).
 */
package libs;

import android.app.Activity;
import android.text.Editable;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;

public final class EditDialogTask implements Runnable {
    public final byte kind;
    public final MediaMetadataHelper owner;
    public final Activity activity;
    public final Editable editable;
    public final boolean canEdit;
    public final boolean withEdit;
    public final FinishCallback callback;
    public final FileEntry7 item;

    /**
     * Gives kind 1; it takes activity as its second parameter, unlike the kind 0 constructor, so
     * argument order decides the branch.
     */
    public EditDialogTask(MediaMetadataHelper mediaMetadataHelper, Activity activity, boolean canEdit, boolean withEdit, FileEntry7 entry, FinishCallback callback, Editable editable) {
        this.kind = (byte) 1;
        this.owner = mediaMetadataHelper;
        this.canEdit = canEdit;
        this.withEdit = withEdit;
        this.item = entry;
        this.activity = activity;
        this.callback = callback;
        this.editable = editable;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        Editable editable = this.editable;
        boolean withEdit = this.withEdit;
        boolean canEdit = this.canEdit;
        MessageDialog messageDialog;
        switch (b) {
            case 0:
                MediaMetadataHelper mediaMetadataHelper = this.owner;
                BrowseGridView gridView = BaseActivity.browseGrid;
                BaseActivity mainActivity = AppContext.mainActivity;
                messageDialog = new MessageDialog(mainActivity, LocaleHelper.getString(R.string.metadata), null, 0);
                // Without both rights the OK button is hidden and no OK listener is set, so the
                // dialog only shows and copies the text.
                if (!canEdit || !withEdit) {
                    messageDialog.setOkVisible(false);
                } else {
                    messageDialog.setTitleRes(R.string.edit_tag);
                    messageDialog.okListener = (new DialogClickListener2(mediaMetadataHelper, messageDialog, this.item, this.activity, this.callback, (byte) 0));
                }
                messageDialog.setNeutralButton(R.string.copy, new ButtonClickListener(messageDialog, (byte) 4));
                messageDialog.addMessageView(R.string.metadata, editable, true, -1);
                messageDialog.show();
                return;
            default:
                messageDialog = new MessageDialog(this.activity, LocaleHelper.getString(R.string.metadata), null, 0);
                if (!canEdit || !withEdit) {
                    messageDialog.setOkVisible(false);
                } else {
                    messageDialog.setTitleRes(R.string.edit_tag);
                    messageDialog.okListener = (new DialogClickListener2(this.owner, messageDialog, this.item, this.activity, this.callback, (byte) 2));
                }
                messageDialog.setNeutralButton(R.string.copy, new ButtonClickListener(messageDialog, (byte) 7));
                messageDialog.addMessageView(R.string.metadata, editable, true, -1);
                messageDialog.show();
        }
    }

    /**
     * Gives kind 0, whose dialog uses AppContext.mainActivity as its context while the stored
     * activity still goes to the OK listener.
     */
    public EditDialogTask(MediaMetadataHelper mediaMetadataHelper, boolean canEdit, boolean withEdit, FileEntry7 entry, Activity activity, FinishCallback eventListener, Editable editable) {
        this.kind = (byte) 0;
        this.owner = mediaMetadataHelper;
        this.activity = activity;
        this.canEdit = canEdit;
        this.withEdit = withEdit;
        this.item = entry;
        this.callback = eventListener;
        this.editable = editable;
    }
}
