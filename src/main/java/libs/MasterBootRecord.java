package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * The partition table of a USB drive: the four primary entries of a master boot record, the
 * entries of a GUID partition table (when the MBR only holds GPT's protective entry), or one
 * entry over the whole device when block 0 is itself a file system's boot sector.
 */
public final class MasterBootRecord implements ItemSource {
    public final ArrayList<PartitionEntry> entries = new ArrayList<>();

    public MasterBootRecord() {
    }

    /** The table of a device without one: a single partition of the file system's type over all of it. */
    public MasterBootRecord(int blockSize, int type, long totalSpace) {
        entries.add(new PartitionEntry(type, 0L, totalSpace / blockSize));
    }

    @Override
    public ArrayList getItems() {
        return entries;
    }

    /** Whether an entry is GPT's protective one, so the real table is in block 1. */
    public boolean isGpt() {
        for (PartitionEntry entry : entries) {
            if (entry.type == 0xEE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the MBR in block 0. null when the block has no boot signature, is the boot sector of
     * an exFAT, NTFS or FAT volume, or holds no valid entry. Extended partitions are not followed.
     */
    public static MasterBootRecord parse(ByteBuffer buffer) {
        ByteBuffer block = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        if (block.capacity() < 512 || (block.get(510) & 0xFF) != 0x55 || (block.get(511) & 0xFF) != 0xAA) {
            return null;
        }
        StringBuilder oem = new StringBuilder();
        for (int i = 3; i < 11; i++) {
            oem.append((char) (block.get(i) & 0xFF));
        }
        if (oem.toString().equals("EXFAT   ") || oem.toString().equals("NTFS    ")
                || startsWith(block, 82, "FAT32") || startsWith(block, 54, "FAT1")) {
            return null;
        }
        MasterBootRecord table = new MasterBootRecord();
        for (int i = 0; i < 4; i++) {
            int offset = 446 + i * 16;
            int status = block.get(offset) & 0xFF;
            if (status != 0 && status != 0x80) {
                return null;
            }
            int type = block.get(offset + 4) & 0xFF;
            long start = block.getInt(offset + 8) & 0xFFFFFFFFL;
            long length = block.getInt(offset + 12) & 0xFFFFFFFFL;
            if (type == 0 || type == 0x05 || type == 0x0F || length == 0) {
                continue;
            }
            table.entries.add(new PartitionEntry(type, start, length));
        }
        return table.entries.isEmpty() ? null : table;
    }

    private static boolean startsWith(ByteBuffer block, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            if ((block.get(offset + i) & 0xFF) != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the GUID partition table whose header is in block 1; null when the header's
     * signature is missing. Unused entries (a zero type GUID) are skipped.
     */
    public static MasterBootRecord parseGpt(BlockDevice device) {
        int blockSize = device.getBlockSize();
        ByteBuffer header = ByteBuffer.allocate(blockSize);
        device.read(header, 1L);
        header.clear();
        header.order(ByteOrder.LITTLE_ENDIAN);
        if (header.getLong(0) != 0x5452415020494645L) { // "EFI PART"
            return null;
        }
        long entriesLba = header.getLong(72);
        int count = Math.min(header.getInt(80), 256);
        int entrySize = header.getInt(84);
        if (entrySize < 128 || count <= 0) {
            return null;
        }
        int bytes = count * entrySize;
        ByteBuffer array = ByteBuffer.allocate((bytes + blockSize - 1) / blockSize * blockSize);
        device.read(array, entriesLba);
        array.clear();
        array.order(ByteOrder.LITTLE_ENDIAN);
        MasterBootRecord table = new MasterBootRecord();
        for (int i = 0; i < count; i++) {
            int offset = i * entrySize;
            if (array.getLong(offset) == 0 && array.getLong(offset + 8) == 0) {
                continue;
            }
            long first = array.getLong(offset + 32);
            long last = array.getLong(offset + 40);
            if (last >= first) {
                table.entries.add(new PartitionEntry(0x07, first, last - first + 1));
            }
        }
        return table;
    }
}
