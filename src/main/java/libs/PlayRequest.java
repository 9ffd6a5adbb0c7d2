package libs;

/**
 * Cast media request that resumes playback of a media session.
 */
public final class PlayRequest extends AbstractEntry {
    public final long mediaSessionId;
    public final String sessionId;

    public PlayRequest(long mediaSessionId, String sessionId) {
        this.mediaSessionId = mediaSessionId;
        this.sessionId = sessionId;
    }
}
