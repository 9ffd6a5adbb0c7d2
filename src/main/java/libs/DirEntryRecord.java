package libs;

/**
 * The $STANDARD_INFORMATION attribute of an NTFS file record: the four times (from the value's
 * start: created, modified, record changed, accessed) and the file attribute flags.
 */
public final class DirEntryRecord extends ResourceAttribute {
    public DirEntryRecord(ByteBufferReader record, int offset) {
        super(record, offset);
    }

    /** The file attribute flags (0x01 read-only, 0x02 hidden, 0x04 system...). */
    public int getAttributes() {
        return getInt32(getInt16(0x14) + 0x20);
    }
}
