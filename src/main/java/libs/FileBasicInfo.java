package libs;

/**
 * SMB2 FILE_BASIC_INFORMATION (info class 4): the four FILETIMEs of a file and its attributes, 40
 * bytes on the wire (four 8-byte times, 4 attribute bytes, 4 reserved). A setter sends it back
 * with the times it does not change as read.
 */
public final class FileBasicInfo {
    public SmbFileTime creationTime;
    public SmbFileTime lastAccessTime;
    public SmbFileTime lastWriteTime;
    public SmbFileTime changeTime;
    public long fileAttributes;

    public FileBasicInfo(SmbFileTime creationTime, SmbFileTime lastAccessTime, SmbFileTime lastWriteTime,
            SmbFileTime changeTime, long fileAttributes) {
        this.creationTime = creationTime;
        this.lastAccessTime = lastAccessTime;
        this.lastWriteTime = lastWriteTime;
        this.changeTime = changeTime;
        this.fileAttributes = fileAttributes;
    }

    public static FileBasicInfo read(PacketWriter packet) {
        SmbFileTime creation = SmbFileTime.read(packet);
        SmbFileTime access = SmbFileTime.read(packet);
        SmbFileTime write = SmbFileTime.read(packet);
        SmbFileTime change = SmbFileTime.read(packet);
        long attributes = packet.reader.readUInt32(packet);
        packet.reader.readUInt32(packet);
        return new FileBasicInfo(creation, access, write, change, attributes);
    }

    public void writeTo(PacketWriter packet) {
        packet.putUInt64(creationTime.ticks);
        packet.putUInt64(lastAccessTime.ticks);
        packet.putUInt64(lastWriteTime.ticks);
        packet.putUInt64(changeTime.ticks);
        packet.putUInt32(fileAttributes);
        packet.putReserved4();
    }
}
