package libs;

import java.nio.ByteBuffer;

public final class PacketHeader2 extends ScsiCommand {
    public final byte kind;

    public PacketHeader2(byte kind) {
        super(
                kind == 1 ? 8 : kind == 2 ? 0 : 32,
                kind == 2 ? 2 : 0,
                (byte) (kind == 2 ? 6 : 16));
        this.kind = kind;
    }

    /**
     * Kind 0 appends 16 bytes after the base header; other kinds append one byte. The base header
     * leaves the buffer little-endian, so kind 0 switches back to big-endian for its length.
     */
    @Override
    public final void write(ByteBuffer out) {
        switch (kind) {
            case 0:
                super.write(out);
                out.put((byte) -98);
                out.put((byte) 16);
                for (int i = 0; i < 8; i++) {
                    out.put((byte) 0);
                }
                out.order(java.nio.ByteOrder.BIG_ENDIAN);
                out.putInt(32);
                out.put((byte) 0);
                out.put((byte) 0);
                return;
            case 1:
                super.write(out);
                out.put((byte) 37);
                return;
            default:
                super.write(out);
                out.put((byte) 0);
        }
    }
}
