/*
 * Opens a partition as a mounted volume of one of three file-system families and answers root,
 * label, type and size queries for it. The constructor reads the boot sector and stores the
 * file-system object in first, the root directory or volume state in second, and the root node in
 * volume. Every accessor then switches on kind and casts first or second to that family's type.
 * FAT and exFAT flushes and used-space counts run under FileSystemFactory.LOCK, and constructor
 * failures are rethrown unchanged through sneakyThrow.
 */
package libs;

import com.fenbemex.beta.R;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * kind picks the layout. In the constructor, kind 1 builds an NTFS volume, kind 2 a FAT12/16/32
 * one (FatFileSystem, FAT32 when the boot sector's type text at 82 says so) and any other kind an
 * exFAT one. The accessors treat kind 0 as exFAT, kind 2 as FAT and every other kind as NTFS.
 */
public final class FatVolume implements ArchiveHandle {
    public final byte kind;
    /**
     * The file-system object, by kind: FatFileSystem, NetInfo or BlockLayout.
     */
    public final java.lang.Object first;
    /**
     * The FAT root directory, the NTFS root FileEntry5, or the exFAT FsVolume holding the bitmap,
     * upcase table and label.
     */
    public java.lang.Object second;
    /**
     * The root node returned by getRoot for FAT and exFAT; for NTFS it is the same object as
     * second.
     */
    public FileNode volume;

    public FatVolume(AlignedStorage partition, ByteBuffer bootSectorData, byte type) {
        try {
            this.kind = type;
            switch (type) {
                case 2: {
                    boolean fat32 = new String(bootSectorData.array(), 82, 5, "US-ASCII").equals("FAT32");
                    FatFileSystem fat = new FatFileSystem(partition, fat32);
                    this.first = fat;
                    FatDirectoryEntry rootEntry = FatDirectoryEntry.createNew(fat.fatType, true);
                    FatDirectory root = fat.openRoot(rootEntry);
                    this.second = root;
                    // getLabel reads the volume label from second, so the root directory has to be
                    // assigned before this node is built.
                    VirtualFatFile rootNode = new VirtualFatFile(root, rootEntry, getLabel());
                    rootNode.parentPath = "/";
                    this.volume = rootNode;
                    return;
                }
                case 1:
                    NetInfo ntfs = new NetInfo(partition, bootSectorData);
                    this.first = ntfs;
                    // second is still null while the constructor runs, so the root is always
                    // loaded here. It comes from the reader cached in ntfs.name, or else from MFT
                    // record 5 (the NTFS root directory), which is then cached there.
                    if (((FileEntry5) this.second) == null) {
                        ByteBufferReader rootReader = (ByteBufferReader) ntfs.name;
                        if (rootReader == null) {
                            rootReader = ntfs.getStream().readRecord(5L);
                            ntfs.name = rootReader;
                        }
                        FileEntry5 root = new FileEntry5(this, (FileRecord) rootReader, null, null);
                        this.second = root;
                        // The root folder's "." entry is the root folder itself.
                        this.volume = root;
                    }
                    return;
                default:
                    // The volume must have exactly one FAT and drive select 0x80
                    if ((bootSectorData.get(110) & 0xFF) != 1) {
                        throw new EncodingIOException("invalid FAT count");
                    }
                    if ((bootSectorData.get(111) & 0xFF) != 0x80) {
                        throw new EncodingIOException("invalid drive number");
                    }
                    // Boot sector signature at end of sector (0x55AA)
                    if ((bootSectorData.get(510) & 0xFF) != 0x55
                            || (bootSectorData.get(511) & 0xFF) != 0xAA) {
                        throw new EncodingIOException("missing boot sector signature");
                    }

                    BlockLayout layout = new BlockLayout();
                    // Offsets follow the exFAT boot sector: 72 volume length in sectors, 80 FAT
                    // offset, 88 cluster heap offset, 92 cluster count, 96 first cluster of the
                    // root directory. 104 and 105 hold the revision minor and major, and 108 and
                    // 109 the log2 of bytes per sector and of sectors per cluster.
                    bootSectorData.getLong(64);
                    layout.origin = bootSectorData.getLong(72);
                    layout.base = bootSectorData.getInt(80);
                    bootSectorData.getInt(84);
                    layout.begin = bootSectorData.getInt(88);
                    layout.clusterCount = bootSectorData.getInt(92);
                    layout.limit = bootSectorData.getInt(96);
                    bootSectorData.getInt(100);
                    layout.dictBits = bootSectorData.get(104);
                    layout.posBits = bootSectorData.get(105);
                    bootSectorData.getShort(106);
                    layout.lenBits = bootSectorData.get(108);
                    layout.stateBits = bootSectorData.get(109);
                    bootSectorData.get(112);
                    layout.table = new BlockBuffer(layout.size(), partition);
                    // Only revision 1.00 is accepted: major must be 1 and minor 0.
                    if (layout.posBits != 1) {
                        Dispatcher.throwIoWithValue(layout.posBits, "unsupported version major ");
                        throw null;
                    }
                    if (layout.dictBits != 0) {
                        Dispatcher.throwIoWithValue(layout.dictBits, "unsupported version minor ");
                        throw null;
                    }

                    this.first = layout;

                    FsVolume fsVolume = new FsVolume(layout, (byte) 0);
                    this.second = fsVolume;

                    // Size of the root directory from the length of its cluster chain
                    long current = layout.limit;
                    EntryLocation rootChain = new EntryLocation(fsVolume, null);
                    rootChain.firstCluster = current;
                    long count = 0;
                    // Follows the FAT chain from the root's first cluster until a special value
                    // ends it; a chain of 3 clusters of 4096 bytes gives a root size of 12288.
                    while (!AppUtils.isSpecialValue(current)) {
                        count++;
                        current = rootChain.nextCluster(current);
                    }
                    rootChain.size = count * layout.size();

                    BlockLayout layout1 = (BlockLayout) this.first;
                    // A second FsVolume in mode 1 acts as a visitor. The root directory's first
                    // cluster is read into the reader's buffer and rewound, and its entries are
                    // passed to the visitor, which collects the bitmap, upcase table and label.
                    FsVolume visitor = new FsVolume(layout1, (byte) 1);
                    DirectoryReader reader = new DirectoryReader(rootChain);
                    reader.layout.table.storage.read(reader.buffer, reader.layout.positionOf(reader.cluster));
                    ((Buffer) reader.buffer).rewind();
                    reader.accept(visitor);
                    // The bitmap and upcase table are required. A missing label is allowed and
                    // makes getLabel fall back to the default name.
                    if (visitor.bitmap == null) {
                        ErrorThrower.fail("cluster bitmap not found");
                        throw null;
                    }
                    if (visitor.upcaseTable == null) {
                        ErrorThrower.fail("upcase table not found");
                        throw null;
                    }
                    fsVolume.upcaseTable = visitor.upcaseTable;
                    fsVolume.bitmap = visitor.bitmap;
                    fsVolume.label = visitor.label;

                    if (this.volume == null) {
                        this.volume = new DirectoryEntry(this, rootChain, null, null);
                    }
                    return;
            }
        } catch (Throwable thrown) {
            // Callers see the original throwable, checked or not, rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    /** The partition type of the volume (7 for exFAT and NTFS), for the table of an unpartitioned drive. */
    public final int getPartitionType() {
        switch (this.kind) {
            case 2:
                // 0x0B FAT32, 0x06 FAT16, 0x01 FAT12
                FatType fatType = ((FatFileSystem) this.first).fatType;
                return fatType == FatType.FAT32 ? 0x0B : fatType == FatType.FAT16 ? 0x06 : 0x01;
            case 0:
                return 0x07;
            default:
                return 7;
        }
    }

    @Override
    public final FileNode getRoot() {
        // FAT and exFAT return volume; NTFS returns second, the root loaded in the constructor.
        switch (this.kind) {
            case 2:
                return this.volume;
            case 0:
                return (DirectoryEntry) this.volume;
            default:
                return (FileEntry5) this.second;
        }
    }

    @Override
    public final String getLabel() {
        String label = null;
        switch (this.kind) {
            case 2:
                label = ((FatDirectory) this.second).volumeLabel;
                // A missing or blank label is replaced by the localized usb string, formatted with
                // an empty argument. FAT labels come back trimmed; exFAT labels are returned as
                // stored.
                if (label == null || label.trim().isEmpty()) {
                    return LocaleHelper.getStringFor(R.string.usb, LocaleHelper.locale, new Object[]{""});
                }
                return label.trim();
            case 0:
                label = ((FsVolume) this.second).label;
                if (label == null || label.trim().isEmpty()) {
                    return LocaleHelper.getStringFor(R.string.usb, LocaleHelper.locale, new Object[]{""});
                }
                return label;
            default:
                try {
                    // Any exception while reading the label is swallowed and leads to the same
                    // fallback as a blank label.
                    // $Volume is MFT record 3; its volume name attribute is type 0x60.
                    FileRecord entry = ((NetInfo) this.first).getStream().readRecord(3L);
                    if (entry != null) {
                        TextChunkReader attribute = entry.getAttribute(96);
                        if (attribute instanceof ResourceAttribute) {
                            ResourceAttribute resident = (ResourceAttribute) attribute;
                            int length = resident.getSize();
                            byte[] bArr = new byte[length];
                            // Offset 20 of a resident attribute header gives where its value
                            // starts inside the attribute, and getSize bytes from there are the
                            // label. A non-resident attribute leaves label null.
                            int i = resident.getInt16(20);
                            System.arraycopy(resident.data, resident.offset + i, bArr, 0, length);
                            try {
                                label = new String(bArr, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                throw new IllegalStateException("UTF-16LE charset missing from JRE", e);
                            }
                        }
                    }
                } catch (Exception e2) {
                }
                if (label == null || label.trim().equals("")) {
                    return LocaleHelper.getStringFor(R.string.usb, LocaleHelper.locale, new Object[]{""});
                }
                return label;
        }
    }

    public final long getUsedSpace() {
        long j = 0;
        switch (this.kind) {
            case 2: {
                FatFileSystem fat = (FatFileSystem) this.first;
                synchronized (FileSystemFactory.LOCK) {
                    // Used bytes are the non-free clusters times the cluster size: 10000 clusters
                    // with 2500 free at 4096 bytes give 30720000.
                    return (fat.clusterCount - fat.countFree()) * fat.clusterSize;
                }
            }
            case 0:
                synchronized (FileSystemFactory.LOCK) {
                    long usedClusters;
                    int clusterSize;
                    try {
                        ClusterBitmap bitmap = ((FsVolume) this.second).bitmap;
                        // The count is computed once and cached on the bitmap
                        if (bitmap.scanPosition < 0L) {
                            // A negative scanPosition means no count yet; it is reset to 0 before
                            // the scan, and the value left there afterwards is used as the
                            // used-cluster count.
                            bitmap.scanPosition = 0L;
                            bitmap.scanFreeRuns(new BitmapVisitor(bitmap, (byte) 0), 0L);
                        }
                        usedClusters = bitmap.scanPosition;
                        clusterSize = ((BlockLayout) this.first).size();
                    } catch (Exception e2) {
                        // Any failure while counting gives -1 instead of a size.
                        return -1L;
                    }
                    return usedClusters * clusterSize;
                }
            default:
                NetInfo ntfs = (NetInfo) this.first;
                try {
                    // $Bitmap (MFT record 6) has one bit per cluster, set when the cluster is in
                    // use; set bits are counted and multiplied by the cluster size. The byte 0xB1
                    // adds 4. Testing bit 0 on each of the 8 shifts only ever sees original bits 0
                    // to 7, so sign extension does not change the count.
                    FileRecord bitmapReader = ntfs.getStream().readRecord(6L);
                    int l = (int) bitmapReader.getLength();
                    byte[] bArr = new byte[l];
                    bitmapReader.readAt(0L, l, bArr);
                    int i = 0;
                    for (int i2 = 0; i2 < l; i2++) {
                        byte value = bArr[i2];
                        for (int i3 = 0; i3 < 8; i3++) {
                            if ((value & 1) != 0) {
                                i++;
                            }
                            value = (byte) (value >> 1);
                        }
                    }
                    j = ((long) i) * ntfs.blockSize;
                } catch (Exception e) {
                    // On failure the stack trace is printed and the result stays 0.
                    e.printStackTrace();
                }
                return j;
        }
    }

    @Override
    public final String getType() {
        switch (this.kind) {
            case 2:
                return ((FatFileSystem) this.first).fatType.name();
            case 0:
                return "ExFAT";
            default:
                return "NTFS";
        }
    }

    @Override
    public final long getCapacity() {
        switch (this.kind) {
            case 2: {
                FatFileSystem fat = (FatFileSystem) this.first;
                return fat.clusterCount * fat.clusterSize;
            }
            case 0:
                BlockLayout layout = (BlockLayout) this.first;
                // Volume length in sectors times the sector size: 1000000 sectors with lenBits 9
                // give 512000000 bytes.
                return layout.origin * ((long) (1 << layout.lenBits));
            default:
                NetInfo ntfs = (NetInfo) this.first;
                long j = 0;
                try {
                    // $Bitmap (MFT record 6) has one bit per cluster. Any failure prints the trace
                    // and leaves the total at 0.
                    FileRecord header = ntfs.getStream().readRecord(6L);
                    j = header.getLength() * 8L * ntfs.blockSize;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return j;
        }
    }

    /**
     * The handle's second figure is the used space, as the first commit's FatVolume answers it
     * (getUsedSpace): UsbExplorer.getSpaceInfo takes it from the capacity to give the free space.
     */
    @Override
    public final long getFreeSpace() {
        return getUsedSpace();
    }

    /** The cluster size in bytes. */
    @Override
    public final int getBlockSize() {
        switch (this.kind) {
            case 2:
                return ((FatFileSystem) this.first).clusterSize;
            case 0:
                return ((BlockLayout) this.first).size();
            default:
                return (int) ((NetInfo) this.first).blockSize;
        }
    }

    @Override
    public final void flush() {
        // exFAT and FAT have buffered tables to flush, and flush under the shared lock. NTFS does
        // nothing.
        switch (this.kind) {
            case 2:
                synchronized (FileSystemFactory.LOCK) {
                    ((FatFileSystem) this.first).flush();
                }
                return;
            case 0:
                synchronized (FileSystemFactory.LOCK) {
                    ((BlockLayout) this.first).table.flush();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final boolean isReadOnly() {
        // Every kind reports writable.
        switch (this.kind) {
            case 0:
                return false;
            default:
                return false;
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the inferred T is unchecked, so any throwable passes through. The method
        // never returns normally; its RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
