package libs;

/**
 * Told by KeystoreHelper.showKeystoreDialog when the new keystore file exists: the browse grid
 * that asked shows it (BrowseDrawerController, menu "keystore" of the add menu).
 */
public final class KeystoreDialogCallback {
    public final BrowseDrawerController controller;
    public final BrowseGridView holder;
    public final byte kind;

    public KeystoreDialogCallback(BrowseDrawerController controller, BrowseGridView holder, byte kind) {
        this.controller = controller;
        this.holder = holder;
        this.kind = kind;
    }

    public final void onCreated(String path) {
        controller.openCreatedEntry(path, false, true);
    }
}
