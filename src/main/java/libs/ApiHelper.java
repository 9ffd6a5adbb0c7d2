/*
 * Thin static wrappers that each pass one fixed setting or call on to an Android framework object.
 */
package libs;

import android.app.Notification;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.fenbemex.activities.BaseActivity;

public abstract class ApiHelper {

    /**
     * Sets the flag to true, so scripts on file URLs may read other file URLs in this WebView.
     */
    public static void allowFileAccessFromFileUrls(WebSettings set) {
        set.setAllowFileAccessFromFileURLs(true);
    }

    public static void setBigContentView(Notification n, RemoteViews rv) {
        n.bigContentView = rv;
    }

    public static void clearClipData(android.content.Intent i) {
        i.setClipData(null);
    }

    public static void enableUniversalAccess(WebSettings set) {
        set.setAllowUniversalAccessFromFileURLs(true);
    }

    public static void enableCropToPadding(ImageView v) {
        v.setCropToPadding(true);
    }

    /**
     * Passes the intent straight to the activity's navigateUpTo.
     */
    public static void navigateUp(BaseActivity a, android.content.Intent i) {
        a.navigateUpTo(i);
    }

}
