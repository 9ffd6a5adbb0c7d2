package libs;

import android.graphics.Color;
import android.view.View;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

/**
 * One listener for three targets, chosen by kind. 0 is a BrowseDrawerController, 3 the fingerprint
 * row of a key dialog; any other value is an ImagePage.
 */
public final class ClickHandler3 implements View.OnClickListener {
    public final Object target;
    public final byte kind;
    public final int position;


    public ClickHandler3(Object obj, int i, byte b) {
        this.kind = b;
        this.target = obj;
        this.position = i;
    }

    /** Kind 3: target is the fingerprint row (AlertDialogBuilder) of a key dialog. */
    public ClickHandler3(Object obj, byte b) {
        this(obj, 0, b);
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                BrowseDrawerController browseDrawerController = (BrowseDrawerController) target;
                int i = position;
                // Position 1 (the history) asks for confirmation before removing all. Other
                // positions (the bookmarks) open the bookmark menu.
                if (i == 1) {
                    BrowseActivity activity = browseDrawerController.activity;
                    MessageDialog dialog = new MessageDialog(activity, LocaleHelper.getString(R.string.remove_all),
                            LocaleHelper.getString(R.string.are_you_sure), 0);
                    activity.trackDialog(dialog);
                    dialog.okListener = new DrawerAddClickListener(browseDrawerController, 1, (byte) 0);
                    dialog.setOkTextRes(R.string.yes);
                    dialog.setCancelTextRes(R.string.no);
                    dialog.setAutoDismiss(true);
                    dialog.show();
                } else {
                    browseDrawerController.showBookmarkMenu(view);
                }
                return;
            case 3:
                // The fingerprint button asks for a finger again (after the system prompt was
                // dismissed) where the row listens for one (display mode 1 or 2), unless one was
                // already accepted.
                AlertDialogBuilder pane = (AlertDialogBuilder) target;
                if (!pane.authenticated && pane.displayMode != 0) {
                    boolean withKey = pane.displayMode == 2;
                    pane.setDisplayMode(0);
                    pane.setup(withKey, true, pane.successCallback, true);
                }
                return;
            default:
                ImagePage imagePage = (ImagePage) target;
                LargeImageSource holder = imagePage.streamHolder;
                int clickedPos = position;
                // Clicking the already selected thumbnail does nothing: no vibration, no reload.
                if (holder.selectedIndex != clickedPos) {
                    holder.selectedIndex = clickedPos;
                    ViewUtils.vibrate(20);
                    int j = 0;
                    while (true) {
                        if (j >= imagePage.thumbStrip.getChildCount()) {
                            break;
                        }
                        View childAt = imagePage.thumbStrip.getChildAt(j);
                        // Only the selected thumbnail is white, the rest dark gray. This assumes
                        // child index equals position.
                        childAt.setBackgroundColor(j == holder.selectedIndex ? Color.WHITE : Color.DKGRAY);
                        j++;
                    }
                    // Loads after selectedIndex is updated, so the new selection is used.
                    imagePage.load(true);
                }
        }
    }
}
