package libs;

import android.view.View;

public final class ElementBinder {

    public final byte kind;
    public final CipherOptionClickListener owner;
    public final BrowseGridView binding;

    public ElementBinder(CipherOptionClickListener owner, BrowseGridView binding, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.binding = binding;
    }

    public final void onItemClick(View v, FileEntry7 item, MessageDialog position) {

        final byte kind = this.kind;
        final CipherOptionClickListener caller = this.owner;

        // Both branches make the same openItem call through the owner's host controller, so the
        // kind value does not change what happens here.
        switch (kind) {
            case 0:
                final BrowseDrawerController controller = caller.host;
                ThreadUtils.openItem(controller.activity, v, item, position, controller, binding,
                        null, true);

                break;
            default:
                final BrowseDrawerController controller2 = caller.host;
                ThreadUtils.openItem(controller2.activity, v, item, position, controller2, binding,
                        null, true);

        }
    }
}
