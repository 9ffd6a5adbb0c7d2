/*
 * Parses the body of an SMB2 negotiate response from the packet in fixed field order, filling the
 * public fields. Only for dialect 3.1.1 does it read a negotiate-context count and offset and then
 * the contexts themselves; other dialects skip those bytes and get an empty list.
 */
package libs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.UUID;

public final class Smb2NegotiateResponse extends ChunkParser{
    public UUID serverGuid;
    public int maxTransactSize;
    public int maxReadSize;
    public int maxWriteSize;
    public EnumSet capabilities = EnumSet.noneOf(Smb2Capability.class);
    public int securityMode;
    public Dialect dialect;
    public SmbFileTime systemTime;
    public java.util.List negotiateContexts;

    @Override
    public final void parse(PacketWriter packet) {
        // Skips the 2 leading bytes before the security mode.
        packet.skip(2);
        securityMode = packet.reader.readUInt16(packet);
        dialect = Dialect.fromValue(packet.reader.readUInt16(packet));

        int contextCount;
        // The count is meaningful only for 3.1.1; otherwise the 2 bytes are skipped and the count
        // is 0.
        if (dialect == Dialect.SMB_3_1_1) {
            contextCount = packet.reader.readUInt16(packet);
        } else {
            packet.skip(2);
            contextCount = 0;
        }

        // Packs a 32-bit and two 16-bit reads into the UUID's most significant 64 bits. The next 8
        // bytes, read big-endian, form the least significant half.
        long serverGuidLo = ((long) packet.reader.readUInt32(packet) << 16 | (long) packet.reader.readUInt16(packet)) << 16 |
                (long) packet.reader.readUInt16(packet);
        long serverGuidHi = ValueReader.BIG_ENDIAN.readUInt64(packet);
        this.serverGuid = new UUID(serverGuidLo, serverGuidHi);
        // Turns the capability bit mask into a set of Smb2Capability values.
        this.capabilities = ColorMath.toEnumSet(packet.reader.readUInt32(packet), Smb2Capability.class);
        this.maxTransactSize = packet.readInt();
        this.maxReadSize = packet.readInt();
        this.maxWriteSize = packet.readInt();
        this.systemTime = SmbFileTime.read(packet);
        // Reads the second time value only to move past it.
        SmbFileTime.read(packet);

        int securityBufferOffset = packet.reader.readUInt16(packet);
        int securityBufferLength = packet.reader.readUInt16(packet);
        int negotiateContextOffset;
        if (dialect == Dialect.SMB_3_1_1) {
            negotiateContextOffset = packet.reader.readUInt16(packet);
        } else {
            packet.skip(2);
            negotiateContextOffset = 0;
        }

        // Jumps to the absolute security-buffer offset and reads its bytes without keeping them.
        if (securityBufferLength > 0x0) {
            packet.readPosition = securityBufferOffset;
            packet.readBytes(securityBufferLength);
        }

        java.util.List negotiateContexts;
        if (dialect == Dialect.SMB_3_1_1) {
            packet.readPosition = negotiateContextOffset;
            // Reads exactly contextCount contexts from the absolute offset, and a BufferException
            // becomes an IllegalArgumentException.
            try {
                java.util.List contextList = new ArrayList();
                for (int index = 0; index < contextCount; ++index) {
                    contextList.add(CapabilityBase.read(packet));
                }
                negotiateContexts= contextList;
            } catch (BufferException e) {
                throw new IllegalArgumentException("unknown error when parse negotiateContext", e);
            }
        } else {
            negotiateContexts = Collections.EMPTY_LIST;
        }
        this.negotiateContexts = negotiateContexts;
    }


}
