/*
 * WebViewClient that drives a LoginDialog. It shows the progress bar when a page starts and hides
 * it when a non-data page finishes. Finished pages and navigations matching the dialog's callback
 * URL go to onPageUrl. Load errors are logged and reported through a task posted to the dialog's
 * handler. Web URLs load normally, while any other scheme is consumed, and only the authenticator
 * intent action launches an activity.
 */
package libs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.String;

public final class LoginWebViewClient extends WebViewClient {
    public final LoginDialog dialog;

    public LoginWebViewClient(LoginDialog loginDialog) {
        dialog = loginDialog;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String str, boolean z) {
    }

    /**
     * The first message is the "don't resend" one, so sending it declines to resubmit form data.
     */
    @Override
    public void onFormResubmission(WebView webView, Message message, Message message2) {
        message.sendToTarget();
    }

    @Override
    public void onLoadResource(WebView webView, String str) {
    }

    /**
     * The parameters are description, error code and URL. The URL goes into a UiTask2 posted to
     * the dialog's handler, so that UI work runs on the handler's thread rather than inside the
     * WebView callback.
     */
    public void showError(String str, int i, String str2) {
        AppLogger.errorTagged("LoginDialog", i + " > " + str + "\n" + str2);
        dialog.handler.post(new UiTask2(this, str2, (byte) 5));
    }

    /**
     * Returns true when this client handled the URL and the WebView must not load it, and false to
     * let the view load it. Since String.startsWith throws on null, dialog.callbackUrl must be set
     * before any navigation reaches this method.
     */
    public boolean handleUrl(String url) {

        // Check null
        if (null == url) {
            return false;
        }

        // Callback URLs are matched by prefix and handed to the dialog without being loaded.
        if (url.startsWith(dialog.callbackUrl)) {
            dialog.onPageUrl(url);
            return true;
        }

        // Web pages are loaded by the view itself
        if (url.startsWith("http://")
                || url.startsWith("https://")) {
            return false;
        }

        AppLogger.debugFormat("LoginDialog", "OVERRIDE", url);

        // Every scheme other than http and https is consumed. Only an intent: URL containing the
        // authenticator action starts an activity, and if starting it fails, the failure is logged
        // and the URL still counts as handled.
        try {
            if (url.startsWith("intent:")) {
                if (url.contains("action=com.google.android.apps.authenticator.AUTHENTICATE")) {
                    Intent intent = new Intent();
                    intent.setAction("com.google.android.apps.authenticator.AUTHENTICATE");
                    ViewUtils.startActivity(dialog.getContext(), intent, null);
                }
            }
        } catch (Throwable th) {
            AppLogger.errorFormat("LoginDialog", "OVERRIDE", StringUtils2.stackTraceOf(th));
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {

        // Pages under data: leave the progress bar as it is, but every finished URL, data:
        // included, is still passed to onPageUrl.
        boolean dataUrl = str.startsWith("data:");
        if (!dataUrl) {
            // Hide progress
            dialog.progressBar.setVisibility(8);
            dialog.progressBar.hide();
        }

        dialog.onPageUrl(str);
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {

        // Show progress
        dialog.progressBar.setVisibility(0);
        // Pairs with the hide in onPageFinished, so the bar is visible from each page start until
        // a non-data page finishes.
        dialog.progressBar.show();
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);

        // Reads the code, the description and the request URL, which are passed to showError in
        // the same order as the legacy callback uses.
        int errorCode = webResourceError.getErrorCode();
        CharSequence description = webResourceError.getDescription();
        String url = webResourceRequest.getUrl().toString();
        if (!webResourceRequest.isForMainFrame()) {
            // Main-frame errors are already reported through the legacy callback
            showError(String.valueOf(description), errorCode, url);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String str, String str2) {
        // Cancelling refuses every HTTP authentication challenge, so the user is never asked for
        // server credentials.
        httpAuthHandler.cancel();
    }

    @Override
    public void onScaleChanged(WebView webView, float f, float f2) {
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message message, Message message2) {
        // The first message is the cancel message, so a page with too many redirects stops
        // loading.
        message.sendToTarget();
    }

    @Override
    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        // Returning false leaves every key event to the WebView.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // handleUrl decides first, and the default behaviour is consulted only when handleUrl
        // returns false.
        return handleUrl(webResourceRequest.getUrl().toString()) || super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        return handleUrl(str) || super.shouldOverrideUrlLoading(webView, str);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        // This legacy callback reports every error through showError as description, code and URL.
        super.onReceivedError(webView, i, str, str2);
        showError(str, i, str2);
    }
}
