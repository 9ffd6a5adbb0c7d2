/*
 * Saves a search dialog option whenever a checkbox changes, with the key byte given at
 * construction choosing which option.
 */
package libs;

import android.widget.CompoundButton;

public final class FilterToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final byte key;

    public FilterToggleListener(byte key) {
        this.key = key;
    }


    @Override
    public final void onCheckedChanged(CompoundButton checkbox, boolean checked) {
        // The state is stored as the string "true" or "false".
        java.lang.String value = java.lang.String.valueOf(checked);
        switch (key) {
            // Keys 0 and 2 write the same option; any key outside 0 to 5 writes METADATA.
            case 0:
                SearchDialog.saveOption("IGNORE_NO_SEARCH", value);
                return;
            case 1:
                SearchDialog.saveOption("PRINT", value);
                return;
            case 2:
                SearchDialog.saveOption("IGNORE_NO_SEARCH", value);
                return;
            case 3:
                SearchDialog.saveOption("CURRENT_FOLDER", value);
                return;
            case 4:
                SearchDialog.saveOption("FILE_CONTENT", value);
                return;
            case 5:
                SearchDialog.saveOption("ARCHIVE_FOLDERS", value);
                return;
            default:
                SearchDialog.saveOption("METADATA", value);
        }
    }
}
