package libs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.activities.LocalizeActivity;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;

import java.util.LinkedHashSet;

/**
 * Item clicks of an activity's popup list. Kind 0: the localizer's resource list; the picked row
 * (its position = the resource's index) becomes the edited resource. Kind 1: the localizer's
 * overflow menu (R.menu.localizer_menu); as a Runnable it is mail-to's worker, which zips the
 * localized file and hands a mail intent with it to LocalizeIntentTask kind 0.
 */
public final class PopupItemListener implements AdapterView.OnItemClickListener, Runnable {
    public final Object target;
    public final byte kind;

    public PopupItemListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalizeActivity activity = (LocalizeActivity) target;
        activity.popup.dismiss();
        if (kind == 0) {
            activity.selectResource(position);
            return;
        }
        int itemId = ((ListEntry) parent.getAdapter().getItem(position)).itemId;
        if (itemId == R.id.menu_share) {
            new InterruptibleThread(new LocalizeTask(activity, (byte) 0)).start();
        } else if (itemId == R.id.menu_mail_to) {
            new InterruptibleThread(this).start();
        } else if (itemId == R.id.menu_export) {
            // Only a values folder is offered for export; it is saved as a .mil zip.
            PreferenceActivity.showSaveFileDialog(activity, activity.originalFile);
        } else if (itemId == R.id.menu_translate) {
            // A web translator from English into the edited language: "pt-rBR" gives "pt".
            String language = activity.localeCode.length() >= 2 ? activity.localeCode.substring(0, 2) : "";
            ViewUtils.startIntent(activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://translate.google.com/?sl=en&tl=" + language)), null);
        }
    }

    @Override
    public void run() {
        LocalizeActivity activity = (LocalizeActivity) target;
        try {
            FileEntry7 file = activity.localizedFile();
            if (file == null) {
                throw new Exception("NULL!");
            }
            LinkedHashSet<FileEntry7> files = new LinkedHashSet<>();
            files.add(file);
            Intent intent = IntentHelper.buildShareIntent(files, false);
            // The mail type limits the chooser to mail apps; the subject names the language.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, "values-" + activity.localeCode);
            activity.runOnUiThread(new LocalizeIntentTask(activity, intent, (byte) 0));
        } catch (Throwable e) {
            AppLogger.error("LocalizeAct", StringUtils2.stackTrace(e));
            ToastUtils.show(R.string.failed);
        }
    }
}
