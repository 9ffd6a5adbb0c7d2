package libs;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The FAT12, FAT16 or FAT32 file system of a volume (FatVolume kind 2): its boot sector, the
 * allocation table (read and changed through a window; every copy of the table gets each
 * change) and the folders read so far, which flush writes back with the table.
 */
public final class FatFileSystem {
    public final AlignedStorage storage;
    public final BootSector boot;
    public final FatType fatType;
    public final int clusterSize;
    public final long dataOffset;
    public final long clusterCount;
    public final int fatCount;
    public final BlockBuffer table;
    public final ArrayList<FatDirectory> folders = new ArrayList<>();
    public long nextFree = 2;
    /** Set by a table change; FAT32's FSInfo free count is then marked unknown at the next flush. */
    public boolean changed;

    public FatFileSystem(AlignedStorage storage, final boolean fat32) {
        this.storage = storage;
        BootSector sector = fat32 ? new HeaderReader(storage) : new BootSector(storage) {
            @Override
            public FatType getFatType() {
                return clusterCount() < 4085 ? FatType.FAT12 : FatType.FAT16;
            }
        };
        storage.read(sector.buffer, 0L);
        sector.buffer.clear();
        this.boot = sector;
        this.fatType = sector.getFatType();
        this.clusterSize = sector.clusterSize();
        this.dataOffset = sector.dataAreaOffset();
        this.clusterCount = sector.clusterCount();
        this.fatCount = sector.readUnsignedByte(16);
        this.table = new BlockBuffer(4096, storage);
    }

    /** The root folder: a cluster chain on FAT32, a fixed area before the data on FAT12/16. */
    public FatDirectory openRoot(FatDirectoryEntry rootEntry) {
        if (fatType == FatType.FAT32) {
            rootEntry.setFirstCluster(boot.readUnsignedInt(44));
            return new FatDirectory(this, null, rootEntry, new FatFile.Chain(this, rootEntry));
        }
        return new FatDirectory(this, null, rootEntry, null);
    }

    public long position(long cluster) {
        return dataOffset + (cluster - 2) * clusterSize;
    }

    private long entryPosition(int fat, long cluster) {
        long base = boot.fatOffset(fat);
        switch (fatType) {
            case FAT32:
                return base + cluster * 4;
            case FAT16:
                return base + cluster * 2;
            default:
                return base + cluster + cluster / 2;
        }
    }

    public long get(long cluster) {
        long pos = entryPosition(0, cluster);
        switch (fatType) {
            case FAT32:
                return table.readUInt(pos) & 0x0FFFFFFFL;
            case FAT16:
                return table.readByte(pos) | table.readByte(pos + 1) << 8;
            default:
                int value = table.readByte(pos) | table.readByte(pos + 1) << 8;
                return (cluster & 1) != 0 ? value >> 4 : value & 0xFFF;
        }
    }

    public void set(long cluster, long value) {
        changed = true;
        for (int fat = 0; fat < Math.max(1, fatCount); fat++) {
            long pos = entryPosition(fat, cluster);
            switch (fatType) {
                case FAT32:
                    table.writeUInt(pos, (table.readUInt(pos) & 0xF0000000L) | (value & 0x0FFFFFFFL));
                    break;
                case FAT16:
                    table.writeByte((int) (value & 0xFF), pos);
                    table.writeByte((int) ((value >> 8) & 0xFF), pos + 1);
                    break;
                default:
                    int old = table.readByte(pos) | table.readByte(pos + 1) << 8;
                    int next = (cluster & 1) != 0 ? (old & 0x000F) | (int) ((value & 0xFFF) << 4) : (old & 0xF000) | (int) (value & 0xFFF);
                    table.writeByte(next & 0xFF, pos);
                    table.writeByte((next >> 8) & 0xFF, pos + 1);
                    break;
            }
        }
    }

    /** Whether a table value ends a chain (or is not a cluster at all). */
    public boolean isEnd(long value) {
        long end = fatType == FatType.FAT32 ? 0x0FFFFFF8L : fatType == FatType.FAT16 ? 0xFFF8 : 0xFF8;
        return value < 2 || value >= end;
    }

    /** Takes a free cluster, ends the chain there and links it after previous (0 for none). */
    public long allocate(long previous) {
        long last = clusterCount + 2;
        for (long i = 0; i < clusterCount; i++) {
            long cluster = nextFree + i >= last ? nextFree + i - clusterCount : nextFree + i;
            if (get(cluster) == 0) {
                set(cluster, fatType == FatType.FAT32 ? 0x0FFFFFFFL : fatType == FatType.FAT16 ? 0xFFFF : 0xFFF);
                if (previous >= 2) {
                    set(previous, cluster);
                }
                nextFree = cluster + 1 >= last ? 2 : cluster + 1;
                return cluster;
            }
        }
        ErrorThrower.throwIoMessage("No free space left on the drive");
        return 0;
    }

    /** Frees the chain from cluster on. */
    public void free(long cluster) {
        while (!isEnd(cluster)) {
            long next = get(cluster);
            set(cluster, 0);
            if (cluster < nextFree) {
                nextFree = cluster;
            }
            cluster = next;
        }
    }

    public long countFree() {
        long free = 0;
        for (long cluster = 2; cluster < clusterCount + 2; cluster++) {
            if (get(cluster) == 0) {
                free++;
            }
        }
        return free;
    }

    /** Writes changed folders, then the table. */
    public void flush() {
        for (FatDirectory folder : new ArrayList<>(folders)) {
            if (folder.dirty) {
                folder.write();
            }
        }
        if (changed && fatType == FatType.FAT32) {
            // FSInfo (its sector number at 48): free count at 488 and next free cluster at 492,
            // 0xFFFFFFFF meaning unknown.
            long fsInfo = (long) boot.readUnsignedShort(48) * boot.readUnsignedShort(11);
            if (fsInfo > 0) {
                table.writeUInt(fsInfo + 488, 0xFFFFFFFFL);
                table.writeUInt(fsInfo + 492, 0xFFFFFFFFL);
            }
            changed = false;
        }
        table.flush();
    }

    /** Zero-fills a cluster (a new folder's). */
    public void clear(long cluster) {
        table.write(ByteBuffer.allocate(clusterSize), position(cluster));
    }
}
