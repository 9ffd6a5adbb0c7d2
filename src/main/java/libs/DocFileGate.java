package libs;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system's document pickers. A missing picker is not caught here: the caller falls back
 * on ActivityNotFoundException.
 */
public final class DocFileGate {
    private DocFileGate() {
    }

    public static void viewFile(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
