/*
 * Carries out one of several browse-screen actions, chosen by the action byte given at
 * construction, so a single Runnable class can be posted for each of them. Codes 0 and 3 build and
 * show dialogs, and codes 1 and 4 show toasts. Code 2 checks the installer name and, on a match,
 * posts code 3 to the UI thread. Every other code may open the tree picker. Dialog clicks go to
 * ClickHandler2, BrowseDialogAction and DialogDismissHandler, each of which is also keyed by a
 * byte.
 */
package libs;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BrowseActionRunnable implements Runnable {
    public final byte action;
    public final BrowseActivity activity;

    public BrowseActionRunnable(BrowseActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        byte action = this.action;
        BrowseActivity browseActivity = this.activity;
        switch (action) {
            case 0: {
                // Code 0 asks about root access and adds an unchecked checkbox, which is handed to
                // ClickHandler2 so that its state can be read when OK is pressed.
                MessageDialog messageDialog = new MessageDialog(browseActivity, LocaleHelper.getString(R.string.settings_allow_root), LocaleHelper.getString(R.string.summary_allow_root), 0);
                CheckBox addCheckBoxResWithListener = messageDialog.addCheckBoxResWithListener(R.string.settings_allow_root, false, null);
                messageDialog.okListener = new ClickHandler2(addCheckBoxResWithListener, browseActivity, (byte) 0);
                messageDialog.setPositiveButton(R.string.agree);
                messageDialog.show();
                return;
            }
            case 1: {
                ThreadGroup group = BrowseActivity.browseThreads;
                // Code 1 passes 1 as the duration argument, while code 4 passes 0.
                ToastUtils.show(browseActivity, R.string.not_found, 1, false);
                return;
            }
            case 2: {
                ThreadGroup group = BrowseActivity.browseThreads;
                // Code 2 continues only when the installer name is non-empty and listed in
                // AppUtils4.pendingItems; otherwise it does nothing.
                if (!StringUtils2.isEmpty(PackageHelper.getInstallerName()) && AppUtils4.pendingItems.contains(PackageHelper.getInstallerName())) {
                    // Code 3 is posted through runOnUiThread so that the agreement dialog is built
                    // on the UI thread, whichever thread ran code 2.
                    browseActivity.runOnUiThread(new BrowseActionRunnable(browseActivity, (byte) 3));
                    return;
                }
                return;
            }
            case 3: {
                ThreadGroup group = BrowseActivity.browseThreads;
                MessageDialog messageDialog2 = new MessageDialog(browseActivity, LocaleHelper.getString(R.string.user_agreement), null, 0);
                // The link text is the privacy_policy string, coloured with the theme's TEXT_LINK
                // colour with "#000000" as the fallback, and tapping it runs ActivityAction code
                // 0.
                SpannableString makeClickableSpan = PackageHelper.makeClickableSpan(ThemeUtils.getColor("TEXT_LINK", "#000000"), new ActivityAction(browseActivity, (byte) 0), R.string.privacy_policy);
                SpannableStringBuilder spannableStringBuilder = SpannableStringBuilder.valueOf(ErrorUtils.appendInt(R.string.privacy_policy_descr, "\n", new StringBuilder()));
                java.lang.String text = spannableStringBuilder.toString();
                // Put the clickable privacy policy link in place of the "%s" placeholder
                int lastIndexOf = text.lastIndexOf("%s");
                // The text must contain %s: without it, lastIndexOf returns -1 and replace throws.
                // For "See %s" the index is 4, so characters 4 to 6 are swapped for the link.
                spannableStringBuilder.replace(lastIndexOf, lastIndexOf + 2, (CharSequence) makeClickableSpan);
                // The text view gets id 111 so the same id can find it again below and enable link
                // clicks.
                messageDialog2.addPlainText(111, spannableStringBuilder);
                // OK, cancel and close go to BrowseDialogAction codes 1, 2 and 3 respectively, and
                // dismissal goes to DialogDismissHandler code 0.
                messageDialog2.okListener = new BrowseDialogAction(browseActivity, (byte) 1);
                messageDialog2.cancelListener = new BrowseDialogAction(browseActivity, (byte) 2);
                messageDialog2.closeListener = new BrowseDialogAction(browseActivity, (byte) 3);
                messageDialog2.setOnDismissListener(new DialogDismissHandler(browseActivity, (byte) 0));
                // Touches outside the dialog cannot dismiss it, so it closes only through its
                // buttons, close or other dismissal.
                messageDialog2.setCanceledOnTouchOutside(false);
                messageDialog2.setNegativeButton(R.string.decline);
                messageDialog2.setPositiveButton(R.string.agree);
                ((android.widget.TextView) messageDialog2.findViewById(111)).setLinksClickable(true);
                LinearLayout linearLayout = (LinearLayout) messageDialog2.findViewById(R.id.dialog_header);
                // Empties the header and fixes its height at four times DisplayUtils.size10.
                linearLayout.removeAllViews();
                linearLayout.getLayoutParams().height = DisplayUtils.size10 * 4;
                browseActivity.trackDialog(messageDialog2);
                messageDialog2.show();
                return;
            }
            case 4: {
                ThreadGroup group = BrowseActivity.browseThreads;
                ToastUtils.show(browseActivity, R.string.no_item, 0, false);
                return;
            }
            default: {
                AtomicBoolean scanning = ExternalStorageMap.dialogShowing;
                // Any code not matched above opens the tree picker with the argument 120, but only
                // when DeviceInfo.isSupported returns true; otherwise it does nothing.
                if (DeviceInfo.isSupported()) {
                    ExternalStorageMap.openTreePicker(browseActivity, 120);
                    return;
                }
                return;
            }
        }
    }
}
