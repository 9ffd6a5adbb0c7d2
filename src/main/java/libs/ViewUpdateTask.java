/*
 * Runnable that finishes an info dialog's update of a file entry. When sameSource is true, it
 * copies permissions, owner and group from source to target and refreshes the matching label in
 * the dialog's pager. It then marks the source changed, passes it to DeviceInfo.added and shows a
 * done toast. Otherwise it shows only a failed toast.
 */
package libs;

import android.view.View;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;

public final class ViewUpdateTask implements Runnable {

    public final InfoDialog holder;
    public final boolean sameSource;
    public final FileEntry7 target;
    public final FileEntry7 source;
    public final int tagId;
    public final int textId;
    public final boolean useDescription;

    public ViewUpdateTask(InfoDialog holder, boolean sameSource, FileEntry7 target,
                          FileEntry7 source, int tagId, int textId, boolean useDescription) {
        this.holder = holder;
        this.sameSource = sameSource;
        this.target = target;
        this.source = source;
        this.tagId = tagId;
        this.textId = textId;
        this.useDescription = useDescription;
    }

    @Override
    public void run() {
        final InfoDialog dialog = holder;
        final BaseActivity mBaseActivity = dialog.activity;
        if (sameSource) {
            FileEntry7 oldFile = source;
            FileEntry7 newFile = target;

            // The target takes over the source's permissions and its resolved owner and group
            // names.
            newFile.permissions = oldFile.permissions;
            newFile.owner = oldFile.owner;
            newFile.group = oldFile.group;

            // Finds the page tagged for tagId; for example, tagId 2 looks up "current_view_2". A
            // missing page or label skips the refresh silently.
            View cView = dialog.pager.findViewWithTag("current_view_" + tagId);
            if (cView != null) {
                TextView tvUserGroupId = (TextView) cView.findViewById(textId);
                if (tvUserGroupId != null) {
                    Permissions perm = newFile.permissions;
                    // True shows the owner name and id, false the group name and id; for example,
                    // owner id 1000 gives "<name>  1000  >".
                    if (useDescription) {
                        tvUserGroupId.setText(perm.getOwnerName() + "  " + newFile.permissions.getOwnerId() + "  >");
                    } else {
                        tvUserGroupId.setText(perm.getGroupName() + "  " + newFile.permissions.getGroupId() + "  >");
                    }
                }
            }
            // Paths on the volumes drop their permissions (read again); the entry is marked changed either way.
            if (!AppImpl.volumeRegistry.isRestrictedPath(oldFile.path, false)) {
                // The target still holds the same permissions object, so only the source loses it
                // here.
                oldFile.permissions = null;
            }
            // Set whatever the path check gives, before the entry is passed to DeviceInfo.added.
            oldFile.changed = true;
            DeviceInfo.added(oldFile);
            ToastUtils.show(mBaseActivity, R.string.done, 0, false);
        } else {
            ToastUtils.show(mBaseActivity, R.string.failed, 0, false);
        }
    }
}
