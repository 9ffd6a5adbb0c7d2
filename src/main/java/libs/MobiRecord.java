package libs;

/**
 * One entry of an NTFS folder index: the MFT reference of the file (48 bits at 0), the entry's
 * length (8) and flags (12: 0x01 has a sub-node, 0x02 last entry), then the file's $FILE_NAME
 * copy from 0x10 (real size at 0x40, flags at 0x48, name length at 0x50 and the name at 0x52).
 */
public final class MobiRecord extends ByteBufferReader {
    public final NtfsIndex owner;
    public final FileRecord parentDirectory;

    public MobiRecord(NtfsIndex owner, ByteBufferReader buffer, int offset) {
        super(buffer, offset);
        this.owner = owner;
        this.parentDirectory = owner.record;
    }

    public String getName() {
        int length = data[offset + 0x50] & 0xFF;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = getChar(0x52 + i * 2);
        }
        return new String(chars);
    }

    /** The file-name namespace: 0 POSIX, 1 Win32, 2 DOS, 3 both. */
    public int getNamespace() {
        return data[offset + 0x51] & 0xFF;
    }
}
