/*
 * Switches whether media in a WebView may start playing without a user gesture, via
 * WebSettings.setMediaPlaybackRequiresUserGesture.
 */
package libs;

import android.webkit.WebSettings;

public abstract class MediaPlaybackSettings {

    public static void enableAutoplay(WebSettings webSettings) {
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

    public static void disableAutoplay(WebSettings webSettings) {
        webSettings.setMediaPlaybackRequiresUserGesture(true);
    }

}
