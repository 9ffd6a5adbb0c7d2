package libs;

import android.view.View;

/**
 * The action button of a row in the drawer's popup menu (BrowseDrawerController.showPopupMenu):
 * closes the popup unless keepOpen, then hands the click to listener (the row's position is the
 * button's tag).
 */
public final class ServiceBinder implements View.OnClickListener {
    public final BrowseDrawerController controller;
    public final View.OnClickListener listener;
    public final boolean keepOpen;
    public final byte kind;

    public ServiceBinder(BrowseDrawerController controller, View.OnClickListener listener, boolean keepOpen, byte kind) {
        this.controller = controller;
        this.listener = listener;
        this.keepOpen = keepOpen;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (!keepOpen) {
            controller.activity.popup.dismiss();
        }
        listener.onClick(view);
    }
}
