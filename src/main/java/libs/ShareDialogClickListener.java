/*
 * Handles a row chosen in the share dialog. It clears the cached aliases and open entries for the
 * item, maps the row to a MIME type, clears the busy flag and dismisses the dialog. It then starts
 * an OpenWithTask on a new thread with all the captured arguments.
 */
package libs;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ShareDialogClickListener extends AbstractBase {
    public final AtomicBoolean busy;
    public final FileEntry7 item;
    public final ArrayList selectedItems;
    public final OptionDialog dialog;
    public final Activity activity;
    public final boolean keepOpen;
    public final boolean recursive;
    public final android.net.Uri uri;
    public final java.lang.String title;
    public final android.net.Uri thumbUri;
    public final boolean showProgress;
    public final boolean silent;

    public ShareDialogClickListener(android.net.Uri uri, FileEntry7 item, AtomicBoolean busy, OptionDialog dialog, java.lang.String title, android.net.Uri thumbUri, ArrayList selectedItems, boolean recursive, Activity activity, boolean showProgress, boolean keepOpen, boolean silent) {
        this.uri = uri;
        this.item = item;
        this.busy = busy;
        this.dialog = dialog;
        this.title = title;
        this.thumbUri = thumbUri;
        this.selectedItems = selectedItems;
        this.recursive = recursive;
        this.activity = activity;
        this.showProgress = showProgress;
        this.keepOpen = keepOpen;
        this.silent = silent;
    }

    @Override
    public final void onItemClick(android.view.View view, int position) {
        FileEntry7 fileEntry7 = this.item;
        // key is the path form of uri. Both it and the item's path are cleared, so neither form
        // keeps a stale alias.
        java.lang.String key = IoUtils.uriToPath(this.uri);
        try {
            // The alias map is locked during removal. Any failure in these removals is ignored, so
            // the choice still goes ahead.
            HashMap map = EncryptionChecker.aliases;
            synchronized (map) {
                map.remove(key);
            }
            EncryptionChecker.removeAlias(fileEntry7.path);
            EncryptionChecker.closeAndRemove(key);
            EncryptionChecker.closeAndRemove(fileEntry7.path);
        } catch (Throwable ignored) {
        }
        java.lang.String mimeType;
        // Rows 1 to 5 give image, audio, video, archive and "all"; row 0 or any other position
        // gives text/plain.
        switch (position) {
            case 1:
                mimeType = "image/*";
                break;
            case 2:
                mimeType = "audio/*";
                break;
            case 3:
                mimeType = "video/*";
                break;
            case 4:
                // An item whose typeFlags equals 262144 and that has a MIME type keeps it.
                // Otherwise 7z is used when the archive add-on is installed, and zip if not.
                if (this.item.typeFlags == 262144 && this.item.getMimeType() != null) {
                    mimeType = this.item.getMimeType();
                } else {
                    mimeType = Addons.archive.checkInstalled(null) ? "application/x-7z-compressed" : "application/zip";
                }
                try {
                    // Archive row only: stores a null alias under both keys after the removals
                    // above.
                    EncryptionChecker.putAlias(key, null);
                    EncryptionChecker.putAlias(this.item.path, null);
                } catch (Throwable ignored) {
                }
                break;
            case 5:
                mimeType = "all";
                break;
            default:
                mimeType = "text/plain";
                break;
        }
        // busy is cleared before the dismiss. position is passed on together with the MIME type.
        this.busy.set(false);
        this.dialog.dismiss();
        new InterruptibleThread(new OpenWithTask(mimeType, this.title, this.item, this.uri, this.thumbUri, this.selectedItems, this.recursive, position, this.activity, this.showProgress, this.keepOpen, this.silent)).start();
    }
}
