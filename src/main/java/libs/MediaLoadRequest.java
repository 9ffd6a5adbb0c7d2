package libs;

/**
 * Cast media request that loads media into the receiver application's session.
 */
public final class MediaLoadRequest extends AbstractEntry {
    public final String sessionId;
    public final Media2 media;

    public MediaLoadRequest(String sessionId, Media2 media) {
        this.sessionId = sessionId;
        this.media = media;
    }
}
