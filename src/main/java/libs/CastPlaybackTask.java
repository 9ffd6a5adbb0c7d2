/*
 * Runnable that sends one file to a cast session and starts playback there. When autoStart is set,
 * it first claims the session's running flag and starts the HTTP server if needed. It then waits
 * for the server's name, opens the DLNA controller at that base path and installs a
 * ChromeCallback. Next it builds share URLs, takes the title, duration and MIME type from
 * metadata, loads the item and seeks to the saved position. Finally it notifies the listener. Any
 * failure before the load ends the run with a log entry and a toast, so the listener is not
 * called.
 */
package libs;

import com.fenbemex.beta.R;
import com.fenbemex.services.HTTPServerService;

import exceptions.NotSupportedException;

import java.lang.String;

/**
 * Task to send an item to a cast device
 */
public final class CastPlaybackTask implements Runnable {

    /**
     * Player
     */
    public final CastSession player;

    /**
     * Start the HTTP server first
     */
    public final boolean autoStart;

    /**
     * Item to play
     */
    public final FileEntry7 item;

    /**
     * Seek position
     */
    public final long seekPosition;

    /**
     * Callback
     */
    public final PlaybackListener listener;

    /**
     * Constructor
     */
    public CastPlaybackTask(CastSession player, boolean autoStart, FileEntry7 item,
                            long seekPosition, PlaybackListener listener) {
        this.player = player;
        this.autoStart = autoStart;
        this.item = item;
        this.seekPosition = seekPosition;
        this.listener = listener;
    }

    @Override
    public void run() {

        FileEntry7 item = this.item;

        // Prepare
        CastSession player = this.player;
        DlnaController protocol = player.protocol;

        // Start
        if (autoStart) {
            // Locking on the session makes the check and the set of running one step, so only one
            // auto-starting task gets past here at a time. A second task that arrives meanwhile
            // shows the busy toast and returns without loading anything.
            synchronized (player) {
                if (player.running) {
                    ToastUtils.show(R.string.busy);
                    return;
                } else {
                    player.running = true;
                }
            }

            // The finally below clears running on every exit from this block, including a timeout,
            // an interrupt and a success, so a later task can start again.
            try {

                // Start the server if needed
                if (!HttpServerWidget.isRunning()) {
                    AppLogger.debugDefault("HTTPServer");
                    ThreadUtils.startService(132466, 1, HTTPServerService.class, "/", HttpServerWidget.isRunning());
                }

                // Wait
                long start = java.lang.System.currentTimeMillis();
                // Polls the server state every 300 ms. The timeout check comes before each sleep,
                // so the wait gives up after about 10000 ms, which is roughly 34 polls.
                while (true) {

                    // Address
                    player.basePath = HttpServerWidget.isRunning() ? HttpServerWidget.httpName : null;

                    // A non-null base path means the server reported its name, so the controller
                    // is opened at that address once and the loop ends.
                    if (null != player.basePath) {

                        // Set address
                        protocol.open(player.basePath);

                        ChromeCallback callback = new ChromeCallback(player, (byte) 1);
                        protocol.setCallback(callback);
                        break;
                    }

                    // Timeout
                    if (java.lang.System.currentTimeMillis() - start >= 10000) {
                        // The timeout is caught by the Throwable handler below, which logs it,
                        // shows it as a toast and ends the task.
                        throw new Exception("baseUrl = null!");
                    }

                    // Wait
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag so the owner of the thread can still see it,
                        // and stops before any load.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            } catch (Throwable th) {

                // Show error
                String error = StringUtils2.stackTraceOf(th);
                AppLogger.errorFormat("Cast", "START", error);
                ToastUtils.show(error);
                return;
            } finally {

                // Stop
                player.running = false;
            }
        }

        // Mark this session as the current one
        CastSession.currentId = player.sessionId;

        // From here on the task works on this session, whether or not it started the server
        // itself.
        String[] uris;
        String mimeType;
        // Stays 0 when the metadata has no usable duration, and a duration of 0 also turns off the
        // seek below.
        double duration = 0;

        // Prepare
        try {
            // Both entries of the returned array are passed to load further down, so the array
            // needs at least two elements. An exception here reaches the outer catch and aborts
            // the run.
            uris = player.buildShareUrls(item);

            // Prepare
            String title1 = item.getName();
            mimeType = item.getMimeType();

            // Get metaData
            try {
                // The metadata entries are used by position: 0 replaces the title, 1 and 2 are
                // appended after " - ", 3 is the duration and 4 is a fallback MIME type. For
                // example, entries "Song", "Artist" and "Album" give the title "Song - Artist -
                // Album". If extraction fails, it is only logged, and the file name and the item's
                // own MIME type are kept.
                String[] meta = MediaMetadataHelper.extractBasicMetadata(item);

                // Override title
                if (!StringUtils2.isEmpty(meta[0])) {
                    title1 = meta[0];
                }
                if (!StringUtils2.isEmpty(meta[1])) {
                    title1 += (" - " + meta[1]);
                }
                if (!StringUtils2.isEmpty(meta[2])) {
                    title1 += (" - " + meta[2]);
                }
                if (!StringUtils2.isEmpty(meta[3])) {
                    // A value that cannot be parsed comes back as -1, and max clamps it to 0.
                    duration = Math.max(0, AppUtils4.parseLongOr(-1, meta[3]));
                }
                // Override mime-type
                if (StringUtils2.isEmpty(mimeType) && !StringUtils2.isEmpty(meta[4])) {
                    // The item's own MIME type wins, and the metadata only fills the type in when
                    // it is empty.
                    mimeType = meta[4];
                }
            } catch (Throwable th) {

                // Log
                AppLogger.errorFormat("Cast", "LOAD", "META", StringUtils2.stackTraceOf(th));
            }

            // Load to device
            if (StringUtils2.isEmpty(mimeType)) {
                // An empty type is rejected with NotSupportedException, which the catch below
                // turns into a logged error and a toast.
                AppLogger.debugTagged("Cast", "MIMETYPE: " + mimeType);
                throw new NotSupportedException(LocaleHelper.getString(R.string.not_supported));
            } else if (mimeType.startsWith("audio/")
                    || mimeType.startsWith("video/")
                    || mimeType.startsWith("image/")) {
                // Only audio, video and image types are loaded. The duration is divided by 1000 on
                // the way in, so a value of 215000 is passed as 215.0.
                protocol.load(title1, uris[1], uris[0], mimeType, duration / 1000);
            } else {
                AppLogger.debugTagged("Cast", "MIMETYPE: " + mimeType);
                throw new NotSupportedException(LocaleHelper.getString(R.string.not_supported));
            }

        } catch (Exception ex) {
            // Show error
            String error = StringUtils2.stackTraceOf(ex);
            // After a failed load, the method returns before the seek and before the listener is
            // called.
            AppLogger.errorFormat("Cast", "LOAD", error);
            ToastUtils.show(error);
            return;
        }

        // Seek
        long seekPosition = this.seekPosition;
        // Seeks only when the position lies strictly between 0 and the duration. For example,
        // 90000 is sent as 90.0 seconds when the duration is larger, while a 0 duration never
        // seeks.
        if (seekPosition > 0 && seekPosition < duration) {

            // Convert
            double seekSeconds = seekPosition / 1000.0d;

            // Seek to last position
            try {
                // A seek that fails is only logged, and the listener is still notified.
                protocol.seek(seekSeconds);
            } catch (Throwable th) {

                // Log
                AppLogger.errorFormat("Cast", "LOAD", "SEEK", StringUtils2.stackTraceOf(th));
            }
        }

        // Callback
        if (null != listener) {
            // The listener is optional, so a null listener just skips the notification.
            listener.onPrepared();
        }
    }

}
