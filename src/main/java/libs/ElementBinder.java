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

        // Both branches open the new entry in the grid through the owner's host controller, so the
        // kind value does not change what happens here.
        switch (kind) {
            case 0:
                final BrowseDrawerController controller = caller.host;
                controller.openItem(binding, item, -1);

                break;
            default:
                final BrowseDrawerController controller2 = caller.host;
                controller2.openItem(binding, item, -1);

        }
    }
}
