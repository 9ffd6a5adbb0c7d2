package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Mounts the file system of a volume, found from its boot sector, and holds the lock that all
 * changes to mounted volumes' directory trees are made under.
 */
public final class FileSystemFactory {
    public static final Object LOCK = new Object();

    private FileSystemFactory() {
    }

    /**
     * Reads the boot sector into buf (a new buffer when buf holds fewer than 512 bytes) and mounts
     * exFAT, NTFS or FAT12/16/32. fsDesc is the partition's table entry, or null for a volume over
     * the whole device; it is not needed to tell the type. Any other file system throws
     * EncodingIOException, which callers take as unsupported.
     */
    public static FatVolume create(Object fsDesc, AlignedStorage storage, ByteBuffer buf) throws EncodingIOException {
        ByteBuffer boot = buf != null && buf.capacity() >= 512 && buf.hasArray() ? buf : ByteBuffer.allocate(512);
        boot.clear();
        boot.limit(512);
        storage.read(boot, 0L);
        boot.clear();
        boot.order(ByteOrder.LITTLE_ENDIAN);
        String oemName = readName(boot, 3);
        if (oemName.equals("EXFAT   ")) {
            return new FatVolume(storage, boot, (byte) 0);
        }
        if (oemName.equals("NTFS    ")) {
            return new FatVolume(storage, boot, (byte) 1);
        }
        // FAT12/16 name their type at 54, FAT32 at 82 ("FAT32   ").
        if (readName(boot, 82).startsWith("FAT32") || readName(boot, 54).startsWith("FAT1")) {
            return new FatVolume(storage, boot, (byte) 2);
        }
        throw new EncodingIOException("unsupported file system: " + oemName.trim());
    }

    private static String readName(ByteBuffer boot, int offset) {
        char[] chars = new char[8];
        for (int i = 0; i < 8; i++) {
            chars[i] = (char) (boot.get(offset + i) & 0xFF);
        }
        return new String(chars);
    }
}
