/*
 * Checked-change listener whose behaviour is chosen by a kind byte, with the target cast to the
 * type that kind expects: kind 0 asks a ConfigServerActivity to schedule a refresh, kind 1 syncs a
 * PermissionDialog's text fields with its checkboxes, and any other kind mirrors the new state
 * onto a CheckBox.
 */
package libs;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenbemex.activities.ConfigServerActivity;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {

    /**
     * Selects the switch branch in onCheckedChanged, and fixes which type target must have; a
     * mismatch fails with ClassCastException on the first change.
     */
    public final byte kind;
    public final KeyEvent.Callback target;

    public CheckedChangeHandler(KeyEvent.Callback callback, byte kind) {
        this.kind = kind;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        CheckBox checkBox;
        switch (kind) {
            case 0:
                ConfigServerActivity configServerActivity = (ConfigServerActivity) target;
                configServerActivity.scheduleRefresh();
                return;
            case 1:
                final PermissionDialog dialog = (PermissionDialog) target;
                final java.lang.String permissions = dialog.buildModeString();
                // Only rewrites the title and both text fields when the mode string actually
                // changed, which skips redundant setText calls.
                if (!permissions.equals(dialog.title)) {
                    dialog.title = permissions;
                    dialog.permissionText.setText(permissions);
                    dialog.octalInput.setText(java.lang.String.valueOf(RootAccess.parseMode(permissions)));
                    return;
                }
                return;
            default:
                // The mirrored box gets the new checked state and is disabled while checked, so it
                // cannot be unchecked by hand while the source is on.
                checkBox = (CheckBox) target;
                if (checkBox != null) {
                    checkBox.setChecked(z);
                    checkBox.setEnabled(!z);
                    return;
                }
                return;
        }

    }
}
