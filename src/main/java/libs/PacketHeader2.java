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
     * Kind 0 appends 16 bytes after the base header; other kinds append one byte. putInt uses the
     * buffer's byte order, which is big-endian unless changed.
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
