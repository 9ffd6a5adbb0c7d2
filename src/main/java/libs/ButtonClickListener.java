/*
 * Runs one of three actions on a MessageDialog when a button is clicked, picked by the type code
 * given at construction. Codes 0, 2, 8, 9 and 11 dismiss the dialog. Codes 3, 4, 5, 6, 7 and 10
 * pass it to MediaMetadataHelper.copyDialogText. Code 1 and every code not listed clear the
 * dialog's edit texts and focus the first one.
 */
package libs;

import android.widget.EditText;

import java.util.Iterator;

public final class ButtonClickListener implements android.view.View.OnClickListener {
    /**
     * Fixed per listener, so each button gets its own instance with its own code.
     */
    public final byte type;
    public final MessageDialog dialog;

    public ButtonClickListener(MessageDialog dialog, byte type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View view) {
        byte type = this.type;
        MessageDialog dialog = this.dialog;
        switch (type) {
            case 0:
                dialog.dismiss();
                break;
            case 1: {
                // Empties every field, then focuses index 0, so the dialog must hold at least one
                // edit text.
                Iterator<EditText> iterator = dialog.getEditTexts().iterator();
                while (iterator.hasNext()) {
                    iterator.next().setText("");
                }
                ((EditText) dialog.getEditTexts().get(0)).requestFocus();
                break;
            }
            case 2:
                dialog.dismiss();
                break;
            case 3:
                MediaMetadataHelper.copyDialogText(dialog);
                break;
            case 4:
                MediaMetadataHelper.copyDialogText(dialog);
                break;
            case 5:
                MediaMetadataHelper.copyDialogText(dialog);
                break;
            case 6:
                MediaMetadataHelper.copyDialogText(dialog);
                break;
            case 7:
                MediaMetadataHelper.copyDialogText(dialog);
                break;
            case 8:
                dialog.dismiss();
                break;
            case 9:
                dialog.dismiss();
                break;
            case 10:
                MediaMetadataHelper.copyDialogText(dialog);
                break;
            case 11:
                dialog.dismiss();
                break;
            // Any code outside 0 to 11, such as 12 or -1, clears the fields the same way code 1
            // does.
            default: {
                Iterator<EditText> iterator = dialog.getEditTexts().iterator();
                while (iterator.hasNext()) {
                    iterator.next().setText("");
                }
                ((EditText) dialog.getEditTexts().get(0)).requestFocus();
                break;
            }
        }
    }
}
