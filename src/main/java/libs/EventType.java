package libs;

/**
 * The kinds of unrequested messages that a Cast receiver sends, each with the class of the data
 * that an EventPayload of that kind carries (as ChromeEventHandler reads them).
 */
public enum EventType {
    MEDIA_STATUS(MediaStatus.class),
    STATUS(Media3.class),
    MEDIA(Media2.class),
    VOLUME(VolumeState.class),
    /** Any other message, kept as its parsed JSON. */
    UNKNOWN(EventPayload.class);

    public final Class dataType;

    EventType(Class dataType) {
        this.dataType = dataType;
    }
}
