/*
 * Reads and writes fields of a FAT directory entry at fixed offsets in data, through ByteOrder2.
 * The attribute byte is at 11, the 8.3 name at 0–10, times and dates at 14–24, and the cluster
 * halves at 20 and 26. fatType decides whether the high half at 20 is used. createNew builds a
 * 32-byte entry stamped with the current time.
 */
package libs;

public final class FatDirectoryEntry extends Guarded {
    public final byte[] data;
    public final FatType fatType;

    public FatDirectoryEntry(FatType fatType, byte[] data, boolean flag) {
        super(flag);
        this.data = data;
        this.fatType = fatType;
    }

    public final int getAttributes() {
        return this.data[11] & 255;
    }

    public final long getClusterNumber() {
        if (this.fatType == FatType.FAT32) {
            // FAT32 joins the high half at 20 with the low half at 26. Example: high 1 and low 2
            // give 65538.
            return (((long) ByteOrder2.readShort(20, this.data)) << 16) | ((long) ByteOrder2.readShort(26, this.data));
        }
        return (long) ByteOrder2.readShort(26, this.data);
    }

    public final long getFirstCluster() {
        // Reads the four-byte field at offset 28, not the 20/26 halves that getClusterNumber and
        // setFirstCluster use.
        return ByteOrder2.readInt(28, this.data);
    }

    public final ShortName getName() {
        byte[] bytes = this.data;
        // A zero first byte marks an unused entry in FAT, so no name is returned.
        if (bytes[0] == 0) {
            return null;
        }
        char[] base = new char[8];
        for (int i = 0; i < 8; i++) {
            base[i] = (char) (bytes[i] & 255);
        }
        // FAT stores a leading 0xE5 character as 0x05, because 0xE5 itself marks a deleted entry,
        // so the character is restored here.
        if ((bytes[0] & 255) == 5) {
            base[0] = 229;
        }
        char[] ext = new char[3];
        for (int i2 = 0; i2 < 3; i2++) {
            ext[i2] = (char) (bytes[i2 + 8] & 255);
        }
        // The base name and extension are space-padded on disk, so trim removes that padding.
        return new ShortName(new java.lang.String(base).trim(), new java.lang.String(ext).trim());
    }

    public final boolean isLongNameEntry() {
        // True only when all four low attribute bits (1, 2, 4 and 8) are set, which is FAT's 0x0F
        // marker for long-name entries.
        return (getAttributes() & 1) != 0 && (getAttributes() & 4) != 0 && (getAttributes() & 2) != 0 && (getAttributes() & 8) != 0;
    }

    public final void setCreationTime(long time) {
        ByteOrder2.writeShort(14, LimbOps.encodeTime(time), this.data);
        ByteOrder2.writeShort(16, LimbOps.encodeDate(time), this.data);
    }

    public final void setFirstCluster(long cluster) {
        // Values above Integer.MAX_VALUE fail an assertion instead of being written.
        if (cluster <= 2147483647L) {
            FatType type = this.fatType;
            FatType fat32 = FatType.FAT32;
            byte[] bytes = this.data;
            if (type == fat32) {
                // Example: cluster 0x12345 puts 0x2345 at 26 and 0x0001 at 20.
                ByteOrder2.writeShort(26, (int) (cluster & 65535), bytes);
                ByteOrder2.writeShort(20, (int) ((cluster >> 16) & 65535), this.data);
            } else {
                // Other FAT types have only the field at 26.
                ByteOrder2.writeShort(26, (int) cluster, bytes);
            }
        } else {
            ErrorThrower.throwAssertionEmpty();
        }
    }

    public final void setModificationTime(long time) {
        ByteOrder2.writeShort(22, LimbOps.encodeTime(time), this.data);
        ByteOrder2.writeShort(24, LimbOps.encodeDate(time), this.data);
    }

    public final void setName(ShortName name) {
        // An equal name is not rewritten. Otherwise name.bytes is copied over the start of the
        // entry.
        if (!name.equals(getName())) {
            byte[] bytes = name.bytes;
            java.lang.System.arraycopy(bytes, 0, this.data, 0, bytes.length);
        }
    }

    @Override
    public final java.lang.String toString() {
        return FatDirectoryEntry.class.getSimpleName() + " [name=" + getName() + "]";
    }

    public static FatDirectoryEntry createNew(FatType type, boolean directory) {
        byte[] bytes = new byte[32];
        FatDirectoryEntry directoryEntry = new FatDirectoryEntry(type, bytes, false);
        if (directory) {
            // Attribute 0x10 marks the entry as a directory.
            bytes[11] = (byte) 16;
        }
        long time = java.lang.System.currentTimeMillis();
        directoryEntry.setCreationTime(time);
        // Offset 18 gets only a date, since FAT's last-access field has no time part.
        ByteOrder2.writeShort(18, LimbOps.encodeDate(time), bytes);
        directoryEntry.setModificationTime(time);
        return directoryEntry;
    }
}
