package libs;

import java.nio.ByteBuffer;

/**
 * A file of a FAT volume: its directory entry (length at offset 28, read by getFirstCluster) and
 * its cluster chain. The length is changed by setLength, which grows or cuts the chain.
 */
public final class FatFile {
    public final FatFileSystem fileSystem;
    public final FatDirectory parent;
    public final FatDirectoryEntry entry;
    public final boolean readOnly;
    public final Chain chain;

    public FatFile(FatFileSystem fileSystem, FatDirectory parent, FatDirectoryEntry entry, boolean readOnly) {
        this.fileSystem = fileSystem;
        this.parent = parent;
        this.entry = entry;
        this.readOnly = readOnly;
        this.chain = new Chain(fileSystem, entry);
    }

    public void checkWritable() {
        if (readOnly) {
            ErrorThrower.throwIoMessage("The file is read-only");
        }
    }

    public void setLength(long length) {
        checkWritable();
        int clusterSize = fileSystem.clusterSize;
        chain.setClusterCount((length + clusterSize - 1) / clusterSize);
        ByteBuffer.wrap(entry.data).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(28, (int) length);
        entry.setModificationTime(System.currentTimeMillis());
        parent.dirty = true;
    }

    /** The clusters of a file or folder, from the first one its entry names. */
    public static final class Chain {
        public final FatFileSystem fileSystem;
        public final FatDirectoryEntry entry;

        public Chain(FatFileSystem fileSystem, FatDirectoryEntry entry) {
            this.fileSystem = fileSystem;
            this.entry = entry;
        }

        public long first() {
            return entry.getClusterNumber();
        }

        public long getClusterCount() {
            long count = 0;
            for (long c = first(); !fileSystem.isEnd(c); c = fileSystem.get(c)) {
                count++;
            }
            return count;
        }

        public void setClusterCount(long count) {
            long have = getClusterCount();
            if (count > have) {
                long last = 0;
                for (long c = first(); !fileSystem.isEnd(c); c = fileSystem.get(c)) {
                    last = c;
                }
                for (long i = have; i < count; i++) {
                    last = fileSystem.allocate(last);
                    if (i == 0) {
                        entry.setFirstCluster(last);
                    }
                }
            } else if (count < have) {
                if (count == 0) {
                    fileSystem.free(first());
                    entry.setFirstCluster(0);
                    return;
                }
                long c = first();
                for (long i = 1; i < count; i++) {
                    c = fileSystem.get(c);
                }
                long rest = fileSystem.get(c);
                fileSystem.set(c, fileSystem.fatType == FatType.FAT32 ? 0x0FFFFFFFL : fileSystem.fatType == FatType.FAT16 ? 0xFFFF : 0xFFF);
                fileSystem.free(rest);
            }
        }

        /** Reads dst's remaining bytes from offset. */
        public void read(ByteBuffer dst, long offset) {
            transfer(dst, offset, false);
        }

        /** Writes src's remaining bytes at offset; the chain must be long enough. */
        public void write(ByteBuffer src, long offset) {
            transfer(src, offset, true);
        }

        private void transfer(ByteBuffer buffer, long offset, boolean write) {
            int clusterSize = fileSystem.clusterSize;
            long cluster = first();
            for (long skip = offset / clusterSize; skip > 0 && !fileSystem.isEnd(cluster); skip--) {
                cluster = fileSystem.get(cluster);
            }
            int inCluster = (int) (offset % clusterSize);
            while (buffer.hasRemaining()) {
                if (fileSystem.isEnd(cluster)) {
                    ErrorThrower.throwIoMessage("Past the end of the cluster chain");
                    return;
                }
                int count = Math.min(buffer.remaining(), clusterSize - inCluster);
                ByteBuffer part = buffer.duplicate();
                part.limit(part.position() + count);
                long position = fileSystem.position(cluster) + inCluster;
                if (write) {
                    fileSystem.table.write(part, position);
                } else {
                    fileSystem.storage.read(part, position);
                }
                buffer.position(buffer.position() + count);
                inCluster = 0;
                cluster = fileSystem.get(cluster);
            }
        }
    }
}
