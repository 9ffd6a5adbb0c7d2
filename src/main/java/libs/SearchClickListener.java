/*
 * On click, resets the archive dialog's name field and reloads its format list.
 */
package libs;

import android.widget.CompoundButton;
import android.widget.EditText;

public final class SearchClickListener implements android.view.View.OnClickListener {
    public final boolean exactMatch;
    public final ArchiveDialog owner;
    public final boolean hideEmpty;

    public SearchClickListener(ArchiveDialog owner2, boolean z, boolean z2) {
        this.owner = owner2;
        this.hideEmpty = z;
        this.exactMatch = z2;
    }

    @Override
    public void onClick(android.view.View view) {
        ArchiveDialog pageManager = this.owner;
        // The field is cleared, then left editable only while separatelyCheck is unchecked.
        pageManager.nameInput.setText("");
        EditText editText = pageManager.nameInput;
        CompoundButton checkBox = pageManager.separatelyCheck;
        boolean z = true;
        editText.setEnabled(!checkBox.isChecked());
        // The second populateFormats flag is true only when the checkbox is checked and exactMatch is set.
        if (!checkBox.isChecked() || !this.exactMatch) {
            z = false;
        }
        // The result of populateFormats is passed as the position to onItemClick, with a null
        // parent and view and id -1.
        pageManager.onItemClick(null, null, pageManager.populateFormats(this.hideEmpty, z), -1L);
    }
}
