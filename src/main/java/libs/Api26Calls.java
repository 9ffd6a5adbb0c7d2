/*
 * Static forwarders to single platform and java.nio calls: killing a process, watching
 * directories, pinning shortcuts, font variations, audio focus, media seeking, a WebView setting,
 * and turning off the default focus highlight on a frame layout and several custom widgets. The
 * watch methods pair up: register a path with a WatchService, then poll that service for keys. No
 * method keeps state.
 */
package libs;

import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Paint;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.fenbemex.widgets.MiDraggableListView;
import com.fenbemex.widgets.MiListView;
import com.fenbemex.widgets.MiScrollView;
import com.fenbemex.widgets.MiSliderLayout;
import com.fenbemex.widgets.MiViewPager;

import java.io.IOException;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.TimeUnit;

public abstract class Api26Calls {
    public static void destroyProcess(Process whoami) {
        // Forcible destroy kills the subprocess rather than asking it to exit.
        whoami.destroyForcibly();
    }

    public static void registerPath(java.nio.file.Path dir, WatchService watcher, WatchEvent.Kind[] kinds) throws IOException {
        dir.register(watcher, kinds);
    }

    public static WatchKey pollWatchKey(WatchService watcher) throws InterruptedException {
        // Waits at most one second and returns null when no key arrived, so a polling loop gets
        // control back between waits.
        return watcher.poll(1000L, TimeUnit.MILLISECONDS);
    }

    public static void requestPinShortcut(ShortcutManager shortcutManager, ShortcutInfo shortcutInfo, IntentSender returnedResult) {
        shortcutManager.requestPinShortcut(shortcutInfo, returnedResult);
    }

    public static void setFontVariation(Paint paint, java.lang.String settings) {
        paint.setFontVariationSettings(settings);
    }

    public static void abandonAudioFocus(AudioManager am, AudioFocusRequest request) {
        am.abandonAudioFocusRequest(request);
    }

    public static void seekClosest(MediaPlayer mp, long msec) {
        // SEEK_CLOSEST_SYNC lands on the sync frame nearest msec, which may be before or after it.
        mp.seekTo(msec, MediaPlayer.SEEK_CLOSEST_SYNC);
    }

    public static void disableSafeBrowsing(WebSettings legacyWebViewSettings) {
        legacyWebViewSettings.setSafeBrowsingEnabled(false);
    }

    public static void disableFrameFocusHighlight(FrameLayout frameLayout) {
        frameLayout.setDefaultFocusHighlightEnabled(false);
    }

    /**
     * The custom widgets all take the same call; the flag only stops the system's default focus
     * highlight from being drawn.
     */
    public static void disableDraggableListFocusHighlight(MiDraggableListView widget) {
        widget.setDefaultFocusHighlightEnabled(false);
    }

    public static void disableListFocusHighlight(MiListView listViewFav) {
        listViewFav.setDefaultFocusHighlightEnabled(false);
    }

    public static void disableScrollFocusHighlight(MiScrollView sv) {
        sv.setDefaultFocusHighlightEnabled(false);
    }

    public static void disableSliderFocusHighlight(MiSliderLayout relativeLayout) {
        relativeLayout.setDefaultFocusHighlightEnabled(false);
    }

    public static void disablePagerFocusHighlight(MiViewPager pager) {
        pager.setDefaultFocusHighlightEnabled(false);
    }
}
