package libs;

import android.content.Intent;
import android.net.Uri;

import com.fenbemex.beta.R;

/**
 * The selection menu's "edit" for documents (kind 0) and pictures (kind 1) (the first commit's
 * ActionBarController called it EditTask, a name that stands for the book summary job
 * elsewhere): the file goes to an editing app chosen by the user, through its content URI with
 * read and write access granted. Runs on a worker thread; the app starts on the UI thread.
 */
public final class ExternalEditTask implements Runnable {
    public final BrowseDrawerController host;
    public final FileEntry7 entry;
    public final Uri uri;
    public final Uri contentUri;
    public final byte kind;

    public ExternalEditTask(BrowseDrawerController host, FileEntry7 entry, Uri uri, Uri contentUri, byte kind) {
        this.host = host;
        this.entry = entry;
        this.uri = uri;
        this.contentUri = contentUri;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String mimeType = kind == 1 ? "image/*" : entry.getMimeType();
        Intent edit = new Intent(Intent.ACTION_EDIT);
        edit.setDataAndType(contentUri != null ? contentUri : uri, StringUtils2.isEmpty(mimeType) ? "*/*" : mimeType);
        edit.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(edit, LocaleHelper.getString(R.string.edit));
        host.activity.runOnUiThread(() -> ViewUtils.startActivity(host.activity, chooser, null));
    }
}
