/*
 * Builds and reads SMB2 SESSION_SETUP messages. The three-argument constructor prepares a request
 * with structure size 25 and packs the given security modes and capabilities into flag values.
 * writeBody serializes that request, and parse fills capabilities and securityBuffer from a
 * response.
 */
package libs;

import java.util.EnumSet;
import java.util.Set;

public final class SessionSetupPacket extends ChunkParser {
    public Dialect connection;
    public byte[] securityBuffer;
    public byte securityMode;
    public long sessionFlags;
    public EnumSet capabilities;

    public SessionSetupPacket(Dialect protoSmb2Connection, EnumSet securityModes, Set capabilityFlags) {
        super(25, protoSmb2Connection, Command.SMB2_SESSION_SETUP, 0L, 0L);
        this.connection = protoSmb2Connection;
        this.securityMode = (byte) ColorMath.toFlags(securityModes);
        this.sessionFlags = ColorMath.toFlags(capabilityFlags);
    }

    @Override // libs.ChunkParser
    public final void writeBody(PacketWriter packetWriter) {
        // The fixed fields before the buffer take 24 bytes (2+1+1+4+4+2+2+8). After the 64-byte
        // SMB2 header, the buffer therefore begins at offset 88.
        packetWriter.putUInt16(this.structureSize);
        packetWriter.putByte((byte) 0);
        packetWriter.putByte(this.securityMode);
        // Only the low 8 bits of the packed flags are sent.
        packetWriter.putUInt32(this.sessionFlags & 0xffL);
        packetWriter.putReserved4();
        packetWriter.putUInt16(88);
        byte[] buffer = this.securityBuffer;
        packetWriter.putUInt16(buffer != null ? buffer.length : 0);
        // The previous session id is always written as 0.
        packetWriter.putUInt64(0L);
        byte[] buffer2 = this.securityBuffer;
        if (buffer2 != null) {
            packetWriter.putRawBytes(buffer2.length, buffer2);
        }
    }

    @Override // libs.ChunkParser
    public final void parse(PacketWriter packetWriter) {
        packetWriter.readStructureSize();
        // The response's 16-bit flags field becomes a set of Smb2SessionFlag values.
        this.capabilities = ColorMath.toEnumSet(packetWriter.reader.readUInt16(packetWriter), Smb2SessionFlag.class);
        int offset = packetWriter.reader.readUInt16(packetWriter);
        int length = packetWriter.reader.readUInt16(packetWriter);
        if (length > 0) {
            // Reading jumps to the offset the response supplies instead of continuing
            // sequentially.
            packetWriter.readPosition = offset;
            byte[] bytes = new byte[length];
            packetWriter.readRawBytes(length, bytes);
            this.securityBuffer = bytes;
            return;
        }
        // A zero length yields an empty array, so securityBuffer is non-null after parsing.
        this.securityBuffer = new byte[0];
    }

    public SessionSetupPacket() {
    }
}
