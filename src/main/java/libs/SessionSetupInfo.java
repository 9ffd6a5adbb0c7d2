package libs;

import java.util.EnumSet;

public final class SessionSetupInfo extends ChunkParser {
    public KdfParams sessionKey;
    public EnumSet<Capability> capabilities;

    @Override
    public final void readMessage(PacketWriter packetReader) throws BufferException {
        packetReader.readUInt16();
        packetReader.readByte();
        packetReader.readByte();
        final ResultCode action = (ResultCode) ColorMath.toEnum(packetReader.endian.readUInt32(packetReader), ResultCode.class, null);
        ThreadUtils.readTimestamp(packetReader);
        ThreadUtils.readTimestamp(packetReader);
        ThreadUtils.readTimestamp(packetReader);
        ThreadUtils.readTimestamp(packetReader);
        packetReader.readBytes(8);
        packetReader.readBytes(8);
        capabilities = ColorMath.toEnumSet(packetReader.endian.readUInt32(packetReader), Capability.class);
        // Four bytes are skipped before the two 8-byte values.
        packetReader.skip(4);
        {
            final byte[] sessionId = new byte[8];
            packetReader.readInto(sessionId.length, sessionId);
            final byte[] context = new byte[8];
            packetReader.readInto(context.length, context);
            // The key is built from the two 8-byte values in the order they were read.
            sessionKey = new KdfParams(sessionId, context, (byte) 1);
        }
        packetReader.endian.readUInt32(packetReader);
        packetReader.endian.readUInt32(packetReader);
    }
}
