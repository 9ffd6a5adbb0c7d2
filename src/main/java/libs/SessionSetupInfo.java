/*
 * Parses a fixed-layout response body from a PacketWriter, reading each field strictly in order so
 * the position stays aligned. Only the attribute set and a KdfParams built from two 8-byte values
 * are kept. The other fields are read only to move past them.
 */
package libs;

import java.util.EnumSet;

public final class SessionSetupInfo extends ChunkParser {
    public KdfParams sessionKey;
    public EnumSet<FileAttribute> capabilities;

    @Override
    public final void parse(PacketWriter packetReader) throws BufferException {
        packetReader.readUInt16();
        packetReader.readByte();
        packetReader.readByte();
        final FileOpenResult action = (FileOpenResult) ColorMath.toEnum(packetReader.reader.readUInt32(packetReader), FileOpenResult.class, null);
        SmbFileTime.read(packetReader);
        SmbFileTime.read(packetReader);
        SmbFileTime.read(packetReader);
        SmbFileTime.read(packetReader);
        packetReader.readBytes(8);
        packetReader.readBytes(8);
        // The 32-bit flag word is turned into an EnumSet of FileAttribute.
        capabilities = ColorMath.toEnumSet(packetReader.reader.readUInt32(packetReader), FileAttribute.class);
        // Four bytes are skipped between the attributes and the two 8-byte values.
        packetReader.skip(4);
        {
            final byte[] sessionId = new byte[8];
            packetReader.readInto(sessionId.length, sessionId);
            final byte[] context = new byte[8];
            packetReader.readInto(context.length, context);
            sessionKey = new KdfParams(sessionId, context, (byte) 1);
        }
        // The two trailing 32-bit reads only advance the reader, leaving it past the end of this
        // structure.
        packetReader.reader.readUInt32(packetReader);
        packetReader.reader.readUInt32(packetReader);
    }
}
