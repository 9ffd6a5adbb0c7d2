package libs;

import android.app.Activity;
import android.content.Intent;

/**
 * A clickable link in the package info text: kind 1 starts the app through its launch intent,
 * kind 2 shows the manifest of the APK file. It always reports the click as handled.
 */
public final class IntentClickAction implements VarargsPredicate {
    public final Activity activity;
    public final Object target;
    public final byte kind;

    public IntentClickAction(Activity activity, Object target, byte kind) {
        this.activity = activity;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean test(Object... args) {
        if (kind == 1) {
            ViewUtils.startActivity(activity, (Intent) target, null);
        } else {
            PackageUtils.openManifest(activity, (FileEntry7) target);
        }
        return true;
    }
}
