package libs;

/**
 * A track of a cast media item, as the receiver lists it in "tracks".
 */
public final class MediaTrack extends FieldElement {
    public final long trackId;
    public final TrackType type;

    public MediaTrack(byte kind, long trackId, TrackType type) {
        super(kind);
        this.trackId = trackId;
        this.type = type;
    }
}
