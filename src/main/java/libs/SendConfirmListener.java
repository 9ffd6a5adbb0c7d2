package libs;

import android.widget.CheckBox;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import java.util.LinkedHashSet;
import java.util.Properties;

/**
 * The server picked in the send-to dialog (ActionBarController menu_send_to): the entries go to
 * the root of that FTP server, the row's address on the port the dialog shows
 * (ServerWidgetHelper.ftpState.port, which its settings may have changed), as a copy job of the
 * file-operation engine, or, with "Archive" checked, as one ZIP pack job written there. The new
 * job's id goes to the callback.
 */
public final class SendConfirmListener implements SelectionListener {
    public final CheckBox archiveBox;
    public final LinkedHashSet entries;
    public final VarargsPredicate callback;

    /** The dialog closes itself on the pick and the activity is not needed: neither is kept. */
    public SendConfirmListener(ScannerDialog dialog, CheckBox archiveBox, LinkedHashSet entries, BrowseActivity activity, VarargsPredicate callback) {
        this.archiveBox = archiveBox;
        this.entries = entries;
        this.callback = callback;
    }

    @Override
    public void onAction(ScannerDialog dialog, ListEntry server) {
        String root = "ftp://" + server.subtitle + ":" + ServerWidgetHelper.ftpState.port + "/";
        boolean archive = archiveBox.isChecked();
        ActionNames engine = AppImpl.cacheManager;
        // 1 copies, 6 packs (ActionNames.ACTIONS).
        int id = engine.addTask(new LinkedHashSet(entries), archive ? 6 : 1, null, null, false);
        engine.setTarget(id, root, 0L, EncryptionChecker.open(root, null, true, true), null,
                archive ? ArchiveDialog.buildOptions("zip", (FileEntry7) entries.iterator().next(), null) : null, null, new Properties(), null);
        engine.startTask(engine.findJob(id));
        callback.test(id);
    }

    @Override
    public void onOpen(ScannerDialog dialog) {
        // Servers are only sent to.
    }

    @Override
    public void onRename(ScannerDialog dialog, String name) {
        // Servers keep the names they announce.
    }
}
