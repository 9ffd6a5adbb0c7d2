package libs;

/**
 * Cast media request that pauses a media session.
 */
public final class PauseRequest extends AbstractEntry {
    public final long mediaSessionId;
    public final String sessionId;

    public PauseRequest(long mediaSessionId, String sessionId) {
        this.mediaSessionId = mediaSessionId;
        this.sessionId = sessionId;
    }
}
