/*
 * Runs one of three jobs for a ContentViewerActivity, chosen by the action byte. Action 0 posts a
 * TaskDispatcher with code 9 to the UI thread, action 1 toggles the keyboard for the find box, and
 * any other value fills the title and details views and can set the web view's zoom.
 */
package libs;

import android.webkit.WebSettings;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.ContentViewerActivity;

public final class ActivityTask3 implements Runnable {

    public final ContentViewerActivity activity;
    public final byte action;

    public ActivityTask3(ContentViewerActivity contentViewerActivity, byte b) {
        this.action = b;
        this.activity = contentViewerActivity;
    }

    @Override
    public final void run() {
        int i = ContentViewerActivity.FLAG_NONE;
        FileEntry7 de;
        switch (this.action) {
            case (byte) 0:
                try {
                    de = this.activity.currentEntry;
                    // With empty xmlEncoding the current entry is passed on. Otherwise the text,
                    // encoded in the activity's charset, is copied to a temp file named from
                    // contentUrl, and that file's entry is used instead.
                    if (!StringUtils2.isEmpty(this.activity.xmlEncoding)) {
                        java.io.File ff = new java.io.File(AppUtils2.getTempDir(), "axml-" + this.activity.contentUrl);
                        SdFileSystem.prepareFile(ff, false);
                        IoUtils3.copyToStream(new ByteStream(StringUtils2.getBytesOrNull(this.activity.xmlEncoding, this.activity.charset)), SdFileSystem.openOutputStream(ff, false), 4096);
                        de = SdFileSystem.getEntry(ff);
                    }
                    // If any step above throws, the error is logged under SHARE and nothing is
                    // posted.
                    this.activity.runOnUiThread(new TaskDispatcher(this.activity, de, (byte) 9));
                    return;
                } catch (Throwable e) {
                    AppLogger.errorFormat("ContentViewerAct", "SHARE", StringUtils2.describe(e));
                    return;
                }
            case (byte) 1:
                BaseActivity ua = AppUtils4.mainActivity;
                // Without a main activity nothing happens.
                if (ua != null) {
                    AppUtils2.toggleKeyboard(ua, this.activity.findBox, true);
                    return;
                }
                return;
            default:
                this.activity.titleView.setText(this.activity.contentUrl);
                this.activity.detailsView.setText(this.activity.currentEntry.getDisplayPath());
                // The page is zoomed out to fit only when a web view exists and the entry's
                // category is 16384.
                if (this.activity.webView != null && this.activity.currentEntry.category == (long) 16384) {
                    this.activity.webView.getSettings().setUseWideViewPort(true);
                    this.activity.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    this.activity.webView.setInitialScale(1);
                    return;
                }
                return;
        }
    }
}
