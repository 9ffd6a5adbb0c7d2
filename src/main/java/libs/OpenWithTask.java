package libs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import java.util.ArrayList;

public final class OpenWithTask implements Runnable {

    public final java.lang.String mimeType;
    public final java.lang.String title;
    public final FileEntry7 document;
    public final Uri uri;
    public final Uri secondaryUri;
    public final ArrayList selection;
    public final boolean multiple;
    public final int position;
    public final Activity activity;
    public final boolean openChooser;
    public final boolean reuseTask;
    public final boolean forceChooser;

    /**
     * Only stores the arguments; all of the work happens in run, which the caller schedules.
     */
    public OpenWithTask(java.lang.String mimeType, java.lang.String title, FileEntry7 document, Uri uri, Uri secondaryUri, ArrayList selection, boolean multiple, int position, Activity activity, boolean openChooser, boolean reuseTask, boolean forceChooser) {
        this.mimeType = mimeType;
        this.title = title;
        this.document = document;
        this.uri = uri;
        this.secondaryUri = secondaryUri;
        this.selection = selection;
        this.multiple = multiple;
        this.position = position;
        this.activity = activity;
        this.openChooser = openChooser;
        this.reuseTask = reuseTask;
        this.forceChooser = forceChooser;
    }

    @Override
    public final void run() {
        Intent intent;
        java.lang.String pattern;
        if (!"all".equals(mimeType)) {
            pattern = "<-" + MimeTypes.toPattern(mimeType) + "->";
            PackageEntry packageentry = AppImpl.zipHelper.findPackageEntry(title, document, pattern);
            if (packageentry != null) {
                java.lang.String s = document.getMimeType();
                if (s == null)
                    s = "*/*";
                if (mimeType.equals(s) && !"*/*".equals(s)) {
                    intent = IntentHelper.buildOpenIntent(document, uri, secondaryUri, title, s, selection, multiple, position);
                    // Points the intent at the stored package and class instead of letting the
                    // system choose.
                    intent.setClassName(((PackageEntry) (packageentry)).packageName, ((PackageEntry) (packageentry)).className);
                    if (((PackageEntry) (packageentry)).flagged)
                        intent.addFlags(0x800000);
                    try {
                        boolean installOk = PackageUtils.installOk;
                        // The resolved-activity count decides between a direct launch and the
                        // dialog; an empty result falls through to the dialog below.
                        if (PackageUtils.queryIntents(document, uri, intent, DeviceInfo.isNewApi() ? 0x20000 : 0, null).size() > 0) {
                            IntentHelper.startIntent(activity, openChooser, intent, uri, secondaryUri, document, reuseTask, multiple);
                            return;
                        }
                    } catch (Throwable throwable) {
                        // Any error while querying or starting ends the task here, so no dialog is
                        // shown in that case.
                        return;
                    }
                }
            }
        } else {
            pattern = null;
        }
        // Reached when no stored entry applies or the direct launch was not possible; the dialog
        // gets the pattern so it can match the key used above.
        IntentHelper.showOpenWithDialog(
                activity,
                openChooser,
                IntentHelper.buildOpenIntent(document, uri, secondaryUri, title, mimeType, selection, multiple, position),
                document,
                pattern,
                uri,
                secondaryUri,
                null,
                R.string.open_with,
                selection,
                title,
                forceChooser,
                multiple,
                reuseTask,
                position);
    }

}
