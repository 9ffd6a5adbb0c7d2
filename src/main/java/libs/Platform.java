/*
 * Gathers static one-line wrappers, each applying one fixed framework call to the object passed
 * in: media sessions, network service discovery, text paint, web view settings and phasers.
 */
package libs;

import android.media.session.MediaSession;
import android.net.nsd.NsdServiceInfo;
import android.text.TextPaint;
import android.webkit.WebSettings;

import java.util.concurrent.Phaser;

public abstract class Platform {

  public static void deactivate(MediaSession mediaSession) {
    mediaSession.setActive(false);
  }

  public static void clearCallback(MediaSession mediaSession) {
    mediaSession.setCallback(null);
  }

  public static void setModelAttribute(NsdServiceInfo nsdServiceInfo) {
    // Writes a fixed model attribute into the service's TXT record on every call.
    nsdServiceInfo.setAttribute("model", "MacBookPro");
  }

  public static void enableElegantTextHeight(TextPaint textPaint) {
    textPaint.setElegantTextHeight(true);
  }

  public static void allowMixedContent(WebSettings webSettings) {
    // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, which lets secure pages load insecure
    // subresources.
    webSettings.setMixedContentMode(0);
  }

  public static void deregisterPhaser(Phaser phaser) {
    // The phaser then waits for one fewer party in later phases.
    phaser.arriveAndDeregister();
  }
}
