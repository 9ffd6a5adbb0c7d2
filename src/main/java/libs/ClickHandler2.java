/*
 * One click listener type serves several screens. kind selects the action, and first and second
 * carry its two arguments, which are cast on each click. The actions are: the root-access
 * checkbox; retrying a connection after rebuilding its HTTP client and optionally storing trust on
 * the entry; validating a name field and passing it to a consumer; installing an addon; showing a
 * recycle action menu; and, for any other kind, toggling the advanced search section.
 */
package libs;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;

public final class ClickHandler2 implements android.view.View.OnClickListener {
    public final byte kind;
    public final Object first;
    public final Object second;

    public ClickHandler2(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * The dialog argument is not stored. This form always builds kind 5, which the default branch
     * handles.
     */
    public ClickHandler2(SearchDialog dialog, final android.view.View view, final TextView textView) {
        this.kind = 5;
        this.first = view;
        this.second = textView;
    }

    @Override
    public final void onClick(android.view.View clickedView) {
        switch (kind) {
            case 0:
            {
                final CheckBox checkBox = (CheckBox) first;
                final BrowseActivity activity = (BrowseActivity) second;
                boolean checked = checkBox.isChecked();
                // Stores the root choice and writes CHECK_ROOT_REM as "1" whichever way the box is
                // set.
                AppImpl.storage.setAllowRoot(checked);
                AppImpl.storage.putString(
                        "CHECK_ROOT_REM", "1");
                if (checked) {
                    // Only turning root on re-enters the activity's result handler, with request
                    // 111 and result 2048. Turning it off only stores the setting.
                    activity.onActivityResult(111, 2048, null);
                }
            }
            break;

            case 1:
            {
                String url = (String) first;
                FileEntry9 entry = (FileEntry9) second;

                ThreadGroup browseThreads = BrowseActivity.browseThreads;
                try {
                    AbstractFileSystem fs = EncryptionChecker.get(url);
                    boolean hasSsl = fs.getHttp() != null;
                    // The client is rebuilt only when the file system for the url has an HTTP
                    // layer.
                    if (hasSsl) {
                        BaseHttp base = fs.getHttp();
                        // Rebuild the client with the relaxed SSL settings
                        HttpClient builder = new HttpClient(base.client);
                        RestUtils.createClient(null, builder, true, false);
                        base.client = new HttpClientConfig(builder);
                    }
                    // The remember checkbox sits next to the clicked button. When it is ticked,
                    // trust=yes goes on the entry and zipHelper persists it.
                    boolean trusted = ((CheckBox) BaseDialog.findSiblingView(clickedView, R.string.remember)).isChecked();
                    if (trusted) {
                        entry.setProperty("trust", "yes");
                        AppImpl.zipHelper.updateEntry(entry);
                    }
                } catch (Throwable t) {
                    // Any failure, including bad casts or a missing view, is only logged, and the
                    // toast below still shows.
                    AppLogger.errorFormat("BROWSE", "SSL", StringUtils2.describe(t));
                }
                ToastUtils.show(R.string.try_again);
            }
            break;

            case 2:
            {
                final ListenerHolder holder = (ListenerHolder) first;
                final Consumer2 consumer = (Consumer2) second;
                EditText editText = (EditText) BaseDialog.findSiblingView(
                        clickedView, R.string.name_display);
                boolean error = BaseDialog.validateNotEmpty(
                        (BrowseActivity) holder.host, editText, R.string.name_display);
                // The dialog stays open when validation reports an error, so the name can be
                // corrected. Otherwise the text goes to the consumer inside a one-element array
                // and the dialog is dismissed.
                if (!error) {
                    consumer.accept(new Object[]{MiscUtils.appendText(editText, new StringBuilder(), "")});
                    ((MessageDialog)holder.dialog).dismiss();
                }
            }
            break;

            case 3:
            {
                final Addon addon = (Addon) first;
                final OptionDialog dialog = (OptionDialog) second;
                boolean checkingUpdates = PreferenceActivity.checkingUpdates;
                boolean installed = SdFileSystem.install(addon.apkFile, false);
                // The install directory is loaded and the dialog closed only when install reports
                // success. On failure the dialog stays open.
                if (installed) {
                    SdFileSystem.load(addon.installDir);
                }
                if (installed) {
                    dialog.dismiss();
                }
            }
            break;

            case 4:
                ((RecycleHelper) first).showActionMenu((Activity) second);
                break;

            default:
            {
                final android.view.View view = (android.view.View) first;
                final TextView textView = (TextView) second;
                // visible is the section's state before the click. It is both saved under
                // adv_search_toggle and passed to toggleAdvanced.
                boolean visible = view.getVisibility() != android.view.View.GONE;
                AppImpl.storage.putString("adv_search_toggle", Boolean.toString(visible));
                SearchDialog.toggleAdvanced(view, textView, visible);
            }
            break;
        }
    }
}
