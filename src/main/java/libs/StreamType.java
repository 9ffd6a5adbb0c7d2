package libs;

/**
 * The stream type of a Cast media item, named as the receiver's JSON spells it.
 */
public enum StreamType {
    NONE,
    BUFFERED,
    LIVE
}
