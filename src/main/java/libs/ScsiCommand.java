/*
 * Base for a command that writes a fixed 15-byte little-endian header into a ByteBuffer: a
 * signature, a zero int, the id, the status byte, a zero byte and the tag.
 */
package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ScsiCommand {
    public int id;
    public final int mode;
    public byte status;
    public final byte tag;

    public ScsiCommand(int id, int mode, byte tag) {
        this.id = id;
        this.mode = mode;
        // The status starts at -128 only when mode is 0; for any other mode it keeps its default
        // of 0.
        if (mode == 0) {
            this.status = (byte) -128;
        }
        this.tag = tag;
    }

    public void write(ByteBuffer buffer) {
        // Changes the caller's buffer to little-endian, and the buffer stays that way after the
        // call.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Command block wrapper signature ("USBC")
        buffer.putInt(1128420181);
        // The buffer needs at least 15 bytes remaining, or a put throws.
        buffer.putInt(0);
        buffer.putInt(this.id);
        buffer.put(this.status);
        buffer.put((byte) 0);
        buffer.put(this.tag);
    }
}
