package libs;

import com.fenbemex.activities.PreferenceActivity;

import java.util.ArrayList;

/**
 * The settings screen's pack loader, started by PreferenceActivity.startSkinLoad on an
 * InterruptibleThread: copies the checked language files of the list and reports to the dialog
 * (PreferenceActivity.loadLocales).
 */
public final class SkinLoadTask implements Runnable {
    public final PreferenceActivity activity;
    public final ArrayList mediaFiles;
    public final OptionDialog dialog;

    public SkinLoadTask(PreferenceActivity activity, ArrayList mediaFiles, OptionDialog dialog) {
        this.activity = activity;
        this.mediaFiles = mediaFiles;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        PreferenceActivity.loadLocales(activity, mediaFiles, dialog);
    }
}
