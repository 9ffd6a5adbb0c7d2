/*
 * Runs one of four actions chosen by the kind byte, reading its own fields with casts that differ
 * per kind. Kind 0 forwards to the owner's context. Kind 1 extracts an archive and reports the
 * outcome into a PreferenceHost. Kind 2 starts an extract drop task on a BrowseDrawerController,
 * and any other kind shows a password dialog. Each constructor must store objects whose types
 * match the casts in run for its kind.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Properties;

public final class ActionRunnable  implements Runnable {

    public final java.lang.Object owner;
    public final Serializable text;
    public final java.lang.Object target;
    public final java.lang.Object extra;
    public final java.lang.Object extra2;
    /**
     * Selects the branch in run; the two typed constructors fix it at 1 and 2, the generic one
     * takes it from the caller.
     */
    public final byte kind;

    /**
     * For kind 1, text is the password, and extra and extra2 become the first two arguments of
     * extractTo.
     */
    public ActionRunnable(FileEntry7 owner, java.lang.String text, PreferenceHost target, java.lang.String extra, java.lang.String extra2) {
        this.kind = 1;
        this.owner = owner;
        this.text = text;
        this.target = target;
        this.extra = extra;
        this.extra2 = extra2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((PdfConvertListener)owner).context.execute((ArchiveJob)target, (java.lang.String)text, (AbstractFileSystem)extra, (Properties)extra2);
                break;
            case 1:

                long position;

                try {
                    // The current thread is captured so the JobCallback built below is tied to the
                    // thread doing the extraction.
                    Thread thread = Thread.currentThread();

                    // Get handler for file.
                    AbstractFileSystem openFile = EncryptionChecker.open(((FileEntry7)owner).path, null, true, true);

                    // Ask for a password when the file needs one and none was given.
                    if (openFile.isEncryptedPath(((FileEntry7)owner).path) && StringUtils2.isEmpty((java.lang.String) text)) {
                        ((PreferenceHost)target).message = "NEED_PASSWORD";
                        // Returning inside try still runs the finally block, so done is set even
                        // when only a password request is reported.
                        return;
                    }

                    AppUtils3.extractTo((java.lang.String)extra, (java.lang.String)extra2, new JobCallback(thread, (PreferenceHost)target, (byte)1), (java.lang.String)text, false, false);
                } catch (Throwable t) {
                    ((PreferenceHost)target).message = StringUtils2.errorMessage(t);
                    // Errors whose message mentions a wrong password are replaced by the localized
                    // wrong-key text; other messages stay as reported.
                    if (((PreferenceHost)target).message.contains("Wrong Password?")) {
                        ((PreferenceHost)target).message = LocaleHelper.getString(R.string.wrong_key);
                    }
                } finally {
                    // A positive total is copied into progress so the host sees the work as
                    // complete; when total is zero or less, progress keeps its last value.
                    position = ((PreferenceHost)target).total;
                    if (position > 0L) {
                        ((PreferenceHost)target).progress = position;
                    }

                    ((PreferenceHost)target).done = true;
                }
                break;
            case 2:

                ((BrowseDrawerController)owner).runDropTask(false, (HashSet)target, (AbstractFileSystem)extra, (java.lang.String)text, R.string.extract, false, (Properties)extra2);
                break;
            default:

                MediaMetadataHelper.showPasswordDialog((Activity)target, new PermissionCallback((MediaMetadataHelper)owner, (Activity)target, (HashSet)text, (FileEntry7)extra, (FinishCallback)extra2, (byte)2));
                break;
        }
    }

    /**
     * Generic form used for kinds 0 and 3 and above; the caller must pass objects matching that
     * kind's casts in run.
     */
    public ActionRunnable(java.lang.Object owner, java.lang.Object target, Serializable text, java.lang.Object extra, java.lang.Object extra2, byte b) {
        kind = b;
        this.owner = owner;
        this.target = target;
        this.text = text;
        this.extra = extra;
        this.extra2 = extra2;
    }

    /**
     * Note the field order: paste goes into text and fileSystem into extra, which run passes as
     * the third and fourth arguments of runDropTask.
     */
    public ActionRunnable(BrowseDrawerController controller, HashSet selected, AbstractFileSystem fileSystem, java.lang.String paste, Properties props) {
        this.kind = 2;
        this.owner = controller;
        this.target = selected;
        this.text = paste;
        this.extra = fileSystem;
        this.extra2 = props;
    }
}
