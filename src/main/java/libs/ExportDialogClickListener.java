/*
 * Handles a click that dismisses the dialog and starts metadata editing for one file. It collects
 * up to three metadata kinds that the flags enable: a format tag whose label depends on the file
 * extension, XMP and EXIF. With exactly one kind it opens the editor at once through the callback.
 * Otherwise it shows a non-cancelable options dialog whose item listener receives the same
 * callback, list, entry and options.
 */
package libs;

import android.view.View;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import java.util.ArrayList;

public final class ExportDialogClickListener implements View.OnClickListener {
    public final MediaMetadataHelper callback;
    public final MessageDialog dialog;
    /**
     * These flags are set at construction and choose which of the three entries onClick adds.
     */
    public final boolean showFormatTag;
    public final FileEntry7 entry;
    public final boolean showXmp;
    public final boolean showExif;
    public final FinishCallback options;


    public ExportDialogClickListener(MediaMetadataHelper callback, MessageDialog dialog, boolean showFormatTag, FileEntry7 entry,
                                     boolean showXmp, boolean showExif, FinishCallback options) {
        this.callback = callback;
        this.dialog = dialog;
        this.showFormatTag = showFormatTag;
        this.entry = entry;
        this.showXmp = showXmp;
        this.showExif = showExif;
        this.options = options;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        ArrayList<ListEntry> finishCallback = new ArrayList<>();
        if (this.showFormatTag) {
            String display;
            // Fixed id of the format tag entry whatever its label; XMP uses 1501 and EXIF 1502.
            int position = 1503;
            // Extensions are compared case-insensitively and tested in this order, and the first
            // match wins: for example FLAC gives Vorbis Comment, ID3 and MOV gives QuickTime, MP4
            // Atoms, iTunes, ID3.
            if ("mp3".equalsIgnoreCase(this.entry.extension) || "wav".equalsIgnoreCase(this.entry.extension) || "aif".equalsIgnoreCase(this.entry.extension) || "aiff".equalsIgnoreCase(this.entry.extension) || "aifc".equalsIgnoreCase(this.entry.extension) || "dsf".equalsIgnoreCase(this.entry.extension)) {
                display = "ID3";
            } else if (MimeTypes.isMatroska(this.entry.extension)) {
                display = "Matroska";
            } else if ("flac".equalsIgnoreCase(this.entry.extension) || "ogg".equalsIgnoreCase(this.entry.extension) || "oga".equalsIgnoreCase(this.entry.extension) || "opus".equalsIgnoreCase(this.entry.extension) || "spx".equalsIgnoreCase(this.entry.extension)) {
                display = "Vorbis Comment, ID3";
            } else if ("m4a".equalsIgnoreCase(this.entry.extension) || "m4b".equalsIgnoreCase(this.entry.extension) || "m4p".equalsIgnoreCase(this.entry.extension) || "mp4".equalsIgnoreCase(this.entry.extension) || "mov".equalsIgnoreCase(this.entry.extension) || "3gp".equalsIgnoreCase(this.entry.extension)) {
                display = "QuickTime, MP4 Atoms, iTunes, ID3";
            } else if ("wma".equalsIgnoreCase(this.entry.extension) || "wmv".equalsIgnoreCase(this.entry.extension)) {
                display = "ASF";
            } else if ("ape".equalsIgnoreCase(this.entry.extension)) {
                display = "APE";
            } else if ("mpc".equalsIgnoreCase(this.entry.extension)) {
                display = "Musepack";
            } else if ("wv".equalsIgnoreCase(this.entry.extension)) {
                display = "WavPack";
            } else if ("ra".equalsIgnoreCase(this.entry.extension) || "rm".equalsIgnoreCase(this.entry.extension)) {
                display = "Real";
            } else if (MimeTypes.hasMetadata(this.entry.extension)) {
                display = "Metadata";
            } else {
                display = "Tags";
            }
            finishCallback.add(new ListEntry(position, null, display));
        }
        if (this.showXmp) {
            finishCallback.add(new ListEntry(1501, null, "XMP"));
        }
        if (this.showExif) {
            finishCallback.add(new ListEntry(1502, null, "EXIF"));
        }
        // A single entry needs no choice, so the chooser is skipped; zero or several entries both
        // go to the options dialog.
        if (finishCallback.size() == 1) {
            this.callback.showMetadataEditor(finishCallback.get(0), this.entry, this.options);
            return;
        }
        // More than one metadata kind: let the user pick one
        BrowseGridView grid = BaseActivity.browseGrid;
        BaseActivity baseActivity = AppUtils4.mainActivity;
        String title = LocaleHelper.getString(R.string.options);
        OptionDialog optionsDialog = new OptionDialog(baseActivity, title, null);
        // The same list object serves as the dialog items and is handed to the item listener.
        optionsDialog.setItems(finishCallback, new DialogItemClickListener(this.callback, finishCallback, this.entry, this.options), true);
        optionsDialog.setShowCheckboxes(false);
        optionsDialog.setCancelable(false);
        optionsDialog.showForced(false);
    }
}
