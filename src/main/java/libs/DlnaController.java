package libs;

/**
 * A cast target that CastSession drives: a Cast receiver (CastMediaSession) or a UPnP/DLNA
 * renderer (DlnaRenderer). open() readies it with the base URL of this app's HTTP server, which
 * serves the file and takes the renderer's event notifications; the callback is told the state
 * codes (0 stopped, 1 paused, 2 playing, 3 position in ms, 4 volume, 5 muted).
 */
public interface DlnaController {
    void open(String baseUrl) throws Exception;

    void release();

    void setCallback(ChromeCallback callback);

    void load(String title, String imageUrl, String contentUrl, String contentType, double duration) throws Exception;

    void resume() throws Exception;

    void pause() throws Exception;

    void stop() throws Exception;

    void seek(double seconds) throws Exception;

    boolean isPlaying();

    /** An event notification (NOTIFY body and SID) from the device; returns the reply, if any. */
    String handleEvent(String body, String sid);
}
