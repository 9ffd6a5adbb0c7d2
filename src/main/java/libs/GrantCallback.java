package libs;

import android.app.Activity;

/**
 * Opens the folder-tree picker once the storage-access dialog is confirmed; the picker's result
 * comes back with requestCode.
 */
public final class GrantCallback implements VarargsPredicate {
    public final Activity activity;
    public final int requestCode;
    public final byte kind;

    public GrantCallback(Activity activity, int requestCode, byte kind) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.kind = kind;
    }

    @Override
    public boolean test(Object... args) {
        ExternalStorageMap.openTreePicker(activity, requestCode);
        return true;
    }
}
