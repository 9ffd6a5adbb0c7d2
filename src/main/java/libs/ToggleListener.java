package libs;

import android.widget.CompoundButton;

/**
 * A check box of the archive dialog: kind 0 is "remember" (the key is kept for the next archive),
 * kind 1 "encrypt file names". The choice goes into the dialog's live settings and is saved for the
 * selected format at once.
 */
public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ArchiveDialog dialog;
    public final byte kind;

    public ToggleListener(ArchiveDialog dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 0) {
            dialog.settings.hidden = checked;
        } else {
            dialog.settings.secure = checked;
        }
        dialog.saveSettings();
    }
}
