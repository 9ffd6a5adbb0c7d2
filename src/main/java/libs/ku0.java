package libs;

/**
 * Base of the Cast channel's protocol buffer messages (cast.chromecast.CastChannel$*): each writes
 * its fields to a PathWriter, counts their size and says whether its required fields are set.
 */
public abstract class ku0 {

    public ku0() {
    }

    /** Used by the messages' builder constructors; the argument carries nothing. */
    public ku0(int unused) {
        this();
    }

    /** Writes the message's fields, then its unknown fields. */
    public abstract void Room(PathWriter output);

    /** Whether every required field is set. */
    public abstract boolean a();

    /** The number of bytes Room writes. */
    public abstract int y();
}
