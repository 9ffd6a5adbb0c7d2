package libs;

import android.view.View;
import android.widget.AdapterView;

/**
 * A combo of the archive dialog (the combo has already selected the row): kind 0 encryption,
 * 1 level, 2 dictionary size, 3 word size, 4 method (the dictionary and word lists depend on it),
 * 5 solid block size. The choice goes into the dialog's live settings and the format's record is
 * saved at once.
 */
public final class ComboListener implements AdapterView.OnItemClickListener {
    public final ArchiveDialog dialog;
    public final byte kind;

    public ComboListener(ArchiveDialog dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArchiveDialog d = dialog;
        switch (kind) {
            case 0:
                d.settings.timeout = position;
                break;
            case 1:
                // settings.retries holds the level as a code (0, 1, 3, 5, 7, 9).
                d.settings.retries = MiscUtils.mapLevelToCode(position);
                break;
            case 5:
                d.settings.maxSize = position;
                break;
            default:
                break;
        }
        d.saveSettings();
        if (kind == 4) {
            d.updateDictAndWordSizes();
        }
    }
}
