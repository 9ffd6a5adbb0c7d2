package libs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import java.util.ArrayList;
import java.util.Set;

/**
 * The long-press options of an app in the open-with list: row 0 pins the app to the top of the
 * list for the extension (or unpins it), row 1 shows its app info.
 */
public final class ActivityOptionListener extends AbstractBase {
    public final boolean pinned;
    public final String extension;
    public final String label;
    public final ActivityInfo activityInfo;
    public final OptionDialog dialog;
    public final int index;
    public final ResolveKey resolveKey;
    public final Activity activity;

    public ActivityOptionListener(boolean pinned, String extension, String label, ActivityInfo activityInfo,
            OptionDialog dialog, int index, ResolveKey resolveKey, Activity activity) {
        this.pinned = pinned;
        this.extension = extension;
        this.label = label;
        this.activityInfo = activityInfo;
        this.dialog = dialog;
        this.index = index;
        this.resolveKey = resolveKey;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(View view, int position) {
        if (position != 0) {
            PackageUtils.openAppDetails(this.activity, this.activityInfo.packageName);
            return;
        }
        Set names = IntentHelper.getPinned(this.extension, this.label);
        if (this.pinned) {
            names.remove(this.activityInfo.name);
        } else {
            names.add(this.activityInfo.name);
        }
        IntentHelper.setPinned(this.extension, this.label, names);
        // A pinned app moves to the top; an unpinned one to just below the apps still pinned.
        ArrayList rows = this.dialog.getItems();
        if (this.index < rows.size()) {
            Object row = rows.remove(this.index);
            int at = 0;
            if (this.pinned) {
                for (Object other : rows) {
                    if (names.contains(((ResolveKey) ((ListEntry) other).getDataAt(0)).resolveInfo.activityInfo.name)) {
                        at++;
                    }
                }
            }
            rows.add(at, row);
            this.dialog.refresh();
        }
    }
}
