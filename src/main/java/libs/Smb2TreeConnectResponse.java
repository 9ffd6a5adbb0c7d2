package libs;

/** The SMB2 TREE_CONNECT response: the share's type, flags, capabilities and the access granted. */
public final class Smb2TreeConnectResponse extends ChunkParser {
    /** 1 disk, 2 named pipe, 3 printer. */
    public byte shareType;
    public long shareFlags;
    public long capabilities;
    public long maximalAccess;

    @Override
    public void parse(PacketWriter buffer) {
        buffer.skip(2);
        this.shareType = buffer.readByte();
        buffer.skip(1);
        this.shareFlags = buffer.reader.readUInt32(buffer);
        this.capabilities = buffer.reader.readUInt32(buffer);
        this.maximalAccess = buffer.reader.readUInt32(buffer);
    }
}
