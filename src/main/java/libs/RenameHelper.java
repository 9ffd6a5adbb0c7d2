package libs;

import android.view.View;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** Shows what a batch rename would do before it runs. */
public final class RenameHelper {
    private RenameHelper() {
    }

    /**
     * data holds the checked mode button id, the selected files and a view of the rename dialog,
     * as the rename itself takes them. Lists each name with the name it would get; a file the
     * rename would leave alone keeps its name.
     */
    public static void showPreview(BrowseActivity activity, Object[] data) {
        int buttonId = (Integer) data[0];
        Set<FileEntry7> files = (Set<FileEntry7>) data[1];
        View dialogView = (View) data[2];
        Properties options = FileRenamer.readDialogOptions(activity, files, buttonId, dialogView);
        if (options == null) {
            return;
        }
        int mode = AppUtils4.parseIntOr(4, options.getProperty(RenameKeys.MODE));
        boolean tokens = "true".equals(options.getProperty(RenameKeys.HAS_TOKENS));
        boolean increment = tokens && options.getProperty("new_name", "").contains("%A");
        AtomicInteger number = new AtomicInteger(AppUtils4.parseIntOr(1, options.getProperty(RenameKeys.START_NUMBER)));
        StringBuilder text = new StringBuilder();
        for (FileEntry7 file : files) {
            String newName = FileRenamer.computeNewName(file, increment, tokens, number, options, mode);
            text.append(file.name).append("\n\u2192 ").append(newName == null ? file.name : newName).append("\n\n");
        }
        MessageDialog dialog = new MessageDialog(activity, LocaleHelper.getString(R.string.preview), text.toString().trim(), 0);
        dialog.show();
    }
}
