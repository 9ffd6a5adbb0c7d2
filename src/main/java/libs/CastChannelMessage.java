package libs;

/**
 * Base of the Cast channel's protocol buffer messages (cast.chromecast.CastChannel$*): each writes
 * its fields to a PathWriter, counts their size and says whether its required fields are set.
 */
public abstract class CastChannelMessage {

    public CastChannelMessage() {
    }

    /** Used by the messages' builder constructors; the argument carries nothing. */
    public CastChannelMessage(int unused) {
        this();
    }

    /** Writes the message's fields, then its unknown fields. */
    public abstract void writeTo(PathWriter output);

    /** Whether every required field is set. */
    public abstract boolean isInitialized();

    /** The number of bytes writeTo writes. */
    public abstract int getSerializedSize();
}
