/*
 * Runnable that shows the metadata dialog for the held Editable when run; both switch branches
 * make the same call, so mode has no effect on what happens.
 */
package libs;

import android.text.Editable;

public final class TextRunnable implements Runnable {

    public final Editable text;
    public final byte mode;

    public TextRunnable(Editable text, byte mode) {
        this.mode = mode;
        this.text = text;
    }

    public void run() {
        switch (mode) {
            case 0:
                MediaMetadataHelper.showMetadataDialog(text);
                return;
            default:
                MediaMetadataHelper.showMetadataDialog(text);
                return;
        }
    }
}
