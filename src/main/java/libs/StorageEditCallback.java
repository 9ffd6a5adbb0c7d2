package libs;

import com.fenbemex.AppImpl;

/**
 * Stores what the storage dialog (StorageDialog) was given as (address, label, user, password,
 * options): the storage's section-14 entry is keyed by the address's base URL, the address's
 * folder becomes its "remote" start folder. An edited storage whose base URL changed is stored
 * anew and the old entry dropped; the open file system of the key is released so the next access
 * uses the new settings. A new storage opens in the grid; the drawer follows the database.
 * Answers false when nothing could be stored.
 */
public final class StorageEditCallback implements VarargsPredicate {
    public final BrowseDrawerController controller;
    public final boolean editing;
    public final ListEntry entry;
    public final ErrorReporter2 uri;
    public final BrowseGridView holder;

    public StorageEditCallback(BrowseDrawerController controller, boolean editing, ListEntry entry, ErrorReporter2 uri,
            BrowseGridView holder) {
        this.controller = controller;
        this.editing = editing;
        this.entry = entry;
        this.uri = uri;
        this.holder = holder;
    }

    @Override
    public boolean test(Object... args) {
        String address = (String) args[0];
        String key = IoUtils.getKey(address);
        String folder = IoUtils.getPathPart(address);
        String label = StringUtils.isEmpty((String) args[1]) ? key : (String) args[1];
        String user = (String) args[2];
        String password = (String) args[3];
        String options = (String) args[4];
        UriDatabase db = AppImpl.zipHelper;
        FileEntry9 params = editing && uri != null ? db.getEntry(14, uri.toString()) : null;
        if (params != null && !key.equals(params.source.toString())) {
            db.removeUri(params.source.toString(), 14, false);
            params = null;
        }
        if (params == null) {
            params = db.insertEntry(14, key, label, user, password, options);
            if (params == null) {
                return false;
            }
        } else {
            params.label = label;
            params.mode = user;
            params.shared = password;
            params.content = options;
            params.properties = null;
        }
        if (!"/".equals(folder) && StringUtils.isEmpty(params.getProperty("remote"))) {
            params.setProperty("remote", folder);
        }
        db.syncEntry(params, true);
        AbstractFileSystem open;
        synchronized (EncryptionChecker.instances) {
            open = (AbstractFileSystem) EncryptionChecker.instances.remove(key);
        }
        if (open != null) {
            open.release();
        }
        if (entry != null) {
            entry.title = label;
        }
        if (!editing) {
            controller.openPath(holder, key + params.getRemote());
        }
        return true;
    }
}
