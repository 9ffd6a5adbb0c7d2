/*
 * Builds an SMB2 IOCTL request that carries a control code, a file id, an optional input payload
 * and a maximum output length. The constructor fixes the structure size at 57. writeBody then lays
 * out the fixed fields and streams the payload from its ByteSource into the PacketWriter in 64 KiB
 * chunks.
 */
package libs;

import java.io.IOException;

public final class InsertRequest extends SizedSmbRequest {
    public final KdfParams fileId;
    public final int flags;
    public final ByteSource payload;
    public final long maxOutputLength;

    public InsertRequest(final Dialect dialect, final long sessionId, final long treeId, final long ctlCode, final KdfParams fid, final ByteSource data, final int maxOutLength) {
        // The last super argument is the larger of the pending payload size and the maximum output
        // length, so one size value covers both the data sent and the data allowed back.
        super(57, dialect, Command.SMB2_IOCTL, sessionId, treeId, Math.max(data.getPosition(), maxOutLength));
        // The control code is narrowed to int here and written later as a 32-bit unsigned field.
        flags = (int)ctlCode;
        fileId = fid;
        payload = data;
        maxOutputLength = maxOutLength;
    }

    @Override
    public final void writeBody(PacketWriter wire) {
        wire.putUInt16(structureSize);
        wire.writeReserved2();
        wire.putUInt32(flags);
        fileId.writeTo(wire);
        final ByteSource payload = this.payload;
        final int payloadSize = payload.getPosition();
        // offset and length of the input data, zero when there is none
        if (payloadSize > 0) {
            // 120 is the 64-byte SMB2 header plus the 56 fixed body bytes, so the input data
            // starts right after this body.
            wire.putUInt32(120L);
            wire.putUInt32(payloadSize);
        }
        else {
            wire.putUInt32(0L);
            wire.putUInt32(0L);
        }
        // These three zero words are MaxInputResponse, OutputOffset and OutputCount, in that
        // order.
        wire.putUInt32(0L);
        wire.putUInt32(0L);
        wire.putUInt32(0L);
        wire.putUInt32(maxOutputLength);
        // The flags word is 1, which SMB2 defines as marking the control code as an FSCTL.
        wire.putUInt32(1L);
        wire.putReserved4();
        // copy the payload in chunks of up to 64 KiB
        while (payload.getPosition() > 0) {
            byte[] buffer = payload.buffer;
            // The payload's own buffer is reused when it is already 64 KiB; otherwise a new one is
            // allocated and stored back on the payload.
            if (buffer == null || buffer.length != 65536) {
                buffer = new byte[65536];
                payload.buffer = buffer;
            }
            try {
                final int read = payload.read(buffer);
                wire.putBytes(read, buffer);
            }
            catch (IOException e) {
                // writeBody cannot throw checked exceptions, so read failures are rethrown
                // wrapped.
                throw new WrappedException3(e);
            }
        }
    }
}
