/*
 * Builds an SMB2 WRITE request with structure size 49, whose size is capped at the smaller of
 * ioMax and the bytes left in the input. The body gets the length covered by the target's credits
 * at 64 KiB each, and the data follows as one 64 KiB read per credit.
 */
package libs;

import java.io.IOException;

public final class SmbWriteRequest extends SizedSmbRequest {

    public final KdfParams handle;
    public final ByteSegmentInput buffer;
    public final long offset;

    public SmbWriteRequest(Dialect dialect, KdfParams handle, long fileOffset, long fileSize, ByteSegmentInput buffer, int ioMax) {
        super(49, dialect, Command.SMB2_WRITE, fileOffset, fileSize, Math.min(ioMax, buffer.remaining));
        this.handle = handle;
        this.buffer = buffer;
        // The offset is taken from the input's size field.
        this.offset = buffer.size;
    }

    @Override
    public final void writeBody(PacketWriter writer) {
        writer.writeShort(structureSize);

        // 112 is the data offset, the 64-byte SMB2 header plus the 48-byte fixed write body.
        writer.writeShort(112);
        // The length is capped by credits: with 3 credits and size 200000, min(200000, 196608) =
        // 196608.
        writer.writeLong(Math.min(this.size, ((PacketHeader) target).credits * 65536));
        writer.writeOffset(this.offset);
        this.handle.writeTo(writer);
        writer.writeLong(0L);
        ByteSegmentInput bufferedInput = this.buffer;
        // Bytes left after this request, floored at zero.
        writer.writeLong(Math.max(0, bufferedInput.remaining - Math.min(this.size, ((PacketHeader) target).credits * 65536)));
        writer.writeShort(0);
        writer.writeShort(0);
        writer.writeLong(0L);
        int credits = ((PacketHeader) target).credits;
        byte[] buffer = this.buffer.buffer;
        // A 64 KiB chunk buffer is allocated once and kept on the input for reuse by later
        // requests.
        if (buffer == null || buffer.length != 65536) {
            buffer = new byte[65536];
            this.buffer.buffer = buffer;
        }
        for (int i = 0; i < credits; i++) {
            try {
                writer.writeData(this.buffer.read(buffer), buffer);
            } catch (IOException e) {
                throw new WrappedException3(e);
            }
        }
    }
}
