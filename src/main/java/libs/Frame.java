/*
 * Holds a frame type, one flag byte and a payload array kept as passed, not copied.
 */
package libs;

public final class Frame {
    public final int type;
    public final byte flags;
    public final byte[] payload;

    public Frame(int type, byte flags, byte[] payload) {
        this.type = type;
        this.flags = flags;
        this.payload = payload;
    }
}
