package libs;

/**
 * Cast media request that moves a media session to currentTime, in seconds.
 */
public final class SeekRequest extends AbstractEntry {
    public final long mediaSessionId;
    public final String sessionId;
    public final double currentTime;

    public SeekRequest(long mediaSessionId, String sessionId, double currentTime) {
        this.mediaSessionId = mediaSessionId;
        this.sessionId = sessionId;
        this.currentTime = currentTime;
    }
}
