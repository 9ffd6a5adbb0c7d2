package libs;

import android.print.PrintDocumentAdapter;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

/**
 * Calls of newer framework methods, kept apart so that their callers also load on devices that
 * lack them; each caller checks the API level first.
 */
public final class Echo {
    private Echo() {
    }

    /** Runs script in the page without reloading it (API 19); the result is not needed. */
    public static void evaluateScript(WebView view, String script) {
        view.evaluateJavascript(script, null);
    }

    public static void showAsDropDown(PopupWindow window, View anchor, int x, int y) {
        window.showAsDropDown(anchor, x, y);
    }

    /** Tells the print framework that writing the document failed (API 19). */
    public static void failWrite(PrintDocumentAdapter.WriteResultCallback callback) {
        callback.onWriteFailed(null);
    }
}
