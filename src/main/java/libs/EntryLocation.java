/*
 * Tracks where one directory entry's data sits on a cluster-based volume, and keeps the allocation
 * table, the cluster bitmap and the entry's stored flags and size in step. A file is either
 * contiguous, with part i in cluster firstCluster+i, or chained through table entries that
 * nextCluster reads. clusterAt, lastClusterIndex and nextCluster navigate the clusters. flush
 * appends one cluster, and truncate grows or shrinks the file. findSpace and createFile place new
 * entries inside a directory. lastCluster and the cachedIndex/cachedPosition pair are caches that
 * flush and truncate reset when the chain changes.
 */
package libs;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class EntryLocation {
    public final BlockBuffer fat;
    public final DirectoryEntry2 file;
    public final FsVolume directory;
    /**
     * Mirrors the bit with value 2 in flag byte 33 of the entry; setContiguous keeps the field and
     * the byte in step.
     */
    public boolean contiguous;
    public long firstCluster;
    /**
     * -1 means not yet computed; lastClusterIndex fills it in on demand.
     */
    public long lastCluster = -1;
    public long size;
    /**
     * Holds the last index that clusterAt looked up, with its cluster in cachedPosition, so a
     * later index can be reached by walking on from there. -1 means nothing is cached.
     */
    public long cachedIndex = -1;
    public long cachedPosition = -1;
    public final BlockLayout volume;

    /**
     * The entry buffer supplies the flag byte at 33, a 32-bit first cluster at 52 and a 64-bit
     * size at 40. With a null entry, firstCluster and size stay 0 and no entry bytes are ever
     * touched.
     */
    public EntryLocation(FsVolume directory, DirectoryEntry2 dirEntry) {
        this.directory = directory;
        this.volume = directory.layout;
        this.fat = this.volume.table;
        this.file = dirEntry;
        if (dirEntry != null) {
            ByteBuffer buffer = dirEntry.buffer;
            this.contiguous = (buffer.get(33) & 2) > 0;
            this.firstCluster = buffer.getInt(52);
            this.size = buffer.getLong(40);
        }
    }

    /**
     * Scans the parent's clusters 32 bytes at a time for a run of entries as long as
     * newEntry.slotCount. It stores the run's position in newEntry.offset and returns it. A marker
     * byte with bit 0x80 set breaks the run, any other nonzero byte extends it, and a zero byte
     * ends the directory. Example: slotCount 3 and markers 0x85, 0x05, 0x05, 0x00 start a run at
     * the second slot. The run holds only two entries when the zero appears, so the position of
     * that second slot is used.
     */
    public static long findSpace(DirectoryEntry2 newEntry, EntryLocation parent) {
        int clusterSize = parent.directory.layout.size();
        long firstFreePos = 0;
        int entrySlots = newEntry.slotCount;
        ByteBuffer buffer = newEntry.buffer;
        int freeCount = 0;
        long slotPos = parent.firstCluster;
        int markerValue = 0;
        long runStart = -1;
        BlockBuffer fat = parent.directory.layout.table;
        BlockLayout volume = parent.directory.layout;
        // Follows the parent's chain until nextCluster returns a special end value.
        while (!AppUtils.isSpecialValue(slotPos)) {
            long clusterStart = volume.positionOf(slotPos);
            int entryStart = 0;
            while (true) {
                if (entryStart >= clusterSize) {
                    break;
                }
                long pos = clusterStart + entryStart;
                markerValue = fat.readByte(pos);
                if (markerValue == 0) {
                    // End of directory: use the pending run of unused entries, or this slot
                    firstFreePos = runStart != -1 ? runStart : pos;
                    break;
                } else if ((markerValue & 0x80) != 0) {
                    freeCount = 0;
                    runStart = -1;
                } else {
                    if (runStart == -1) {
                        runStart = pos;
                    }
                    freeCount++;
                    if (freeCount >= entrySlots) {
                        firstFreePos = runStart;
                        break;
                    }
                }
                entryStart += 32;
            }
            // Zero doubles as "not found", so the outer loop stops as soon as either exit from the
            // inner loop has set a position.
            if (firstFreePos != 0) {
                break;
            }
            slotPos = parent.nextCluster(slotPos);
        }
        if (firstFreePos != 0) {
            newEntry.offset = firstFreePos;
            // Only a placement at the end marker widens the entry buffer's limit by 32 bytes and
            // marks the entry dirty.
            if (markerValue == 0) {
                Buffer androidBuffer = buffer;
                androidBuffer.limit(buffer.limit() + 32);
                newEntry.dirty = true;
                long endOffset = buffer.remaining() + firstFreePos;
                // If the written bytes cross into the next cluster, the parent gets one more
                // cluster. Example with 4096-byte clusters: 128 bytes at 4000 end at 4128, and
                // 4128 % 4096 = 32 is less than 128, so a cluster is appended and the size grows
                // by 4096.
                if (endOffset % clusterSize < buffer.remaining()) {
                    parent.flush();
                    parent.setSize(parent.size + clusterSize);
                }
            }
            return firstFreePos;
        }
        // Reached when the chain ran out without a long enough run or an end marker.
        ErrorThrower.throwIoMessage("No space left in directory and end marker not found");
        return 0;
    }

    /**
     * Appends one cluster. It takes the bitmap's lastFree cluster, marks it allocated and advances
     * the scan. An empty file takes that cluster as its first and becomes contiguous. A contiguous
     * file whose new cluster directly follows its last one needs no table writes. In every other
     * case the table links the old last cluster to the new one and marks the new one with the end
     * value 0xFFFFFFFF.
     */
    public final void flush() {
        // This is read before the bitmap changes, because it is the current last cluster that the
        // new one must link from.
        long cluster = lastClusterIndex();
        ClusterBitmap clusterBitmap = directory.bitmap;
        long lastCluster = clusterBitmap.lastFree;
        clusterBitmap.setAllocated(lastCluster, true);
        // The bitmap bit offset is the cluster number minus 2, the same offset truncate uses.
        clusterBitmap.scanFreeRuns(new BitmapVisitor(clusterBitmap, (byte) 1), lastCluster - 2);
        clusterBitmap.scanPosition++;
        if (firstCluster == 0) {
            firstCluster = lastCluster;
            file.setLength(volume.size(), lastCluster);
            setContiguous(true);
        } else if (!contiguous || cluster + 1 != lastCluster) {
            BlockBuffer fat = volume.table;
            long last = lastClusterIndex();
            // Turning a contiguous file into a chain first writes the links it did not need
            // before. Example: clusters 10 to 12 plus new cluster 20 give 10→11 and 11→12 here,
            // then 12→20 and 20→end below.
            if (contiguous) {
                // Write out the chain that a contiguous file did not need so far
                for (long i = this.firstCluster; i < last; i++) {
                    fat.writeUInt(volume.offsetOf(i), i + 1);
                }
                setContiguous(false);
            }
            fat.writeUInt(volume.offsetOf(last), lastCluster);
            fat.writeUInt(volume.offsetOf(lastCluster), 0xFFFFFFFFL);
        }
        // The new cluster is now the known last one, and the index cache is dropped because the
        // chain changed.
        this.lastCluster = lastCluster;
        cachedIndex = -1;
        cachedPosition = -1;
    }

    /**
     * Creates an entry in this directory. findSpace places it. A directory also gets one newly
     * allocated cluster, which is zero-filled on disk. The entry is then written through this
     * location, and the result wraps the new entry.
     */
    public final EntryLocation createFile(String name, boolean isDirectory) {
        BlockBuffer blockBuffer = volume.table;
        FsVolume fsVolume = directory;
        DirectoryEntry2 newEntry = new DirectoryEntry2(name, fsVolume.upcaseTable, isDirectory);
        int clusterSize = volume.size();
        newEntry.offset = findSpace(newEntry, this);
        if (isDirectory) {
            ClusterBitmap bitmap = fsVolume.bitmap;
            long cluster = bitmap.lastFree;
            bitmap.setAllocated(cluster, true);
            bitmap.scanFreeRuns(new BitmapVisitor(bitmap, (byte) 1), cluster - 2);
            bitmap.scanPosition++;
            newEntry.setLength(clusterSize, cluster);
            // Zero-filling makes the first marker byte 0, which findSpace reads as the end of the
            // new, empty directory.
            blockBuffer.write((ByteBuffer) ByteBuffer.allocate(clusterSize).rewind(), volume.positionOf(cluster));
        }
        newEntry.flush(this);
        // Writes this directory's own entry back, since findSpace may have grown its size, and
        // flushes the table.
        close(null);
        return new EntryLocation(fsVolume, newEntry);
    }

    /**
     * Writes the entry back relative to parent, or to this location when parent is null, then
     * flushes the table buffer. With no entry, only the table is flushed.
     */
    public final void close(EntryLocation parent) {
        if (this.file != null) {
            this.file.flush(parent != null ? parent : this);
        }
        fat.flush();
    }

    /**
     * Maps a zero-based cluster index to a cluster number: firstCluster + idx when contiguous,
     * otherwise by following links. Example: after clusterAt(5), clusterAt(7) follows two links
     * from the cache, while clusterAt(3) starts again from firstCluster and follows three.
     */
    public final long clusterAt(long idx) {
        long pos;
        if (contiguous) {
            return firstCluster + idx;
        }
        long start = cachedIndex;
        if (start != -1 && idx >= start) {
            pos = cachedPosition;
        } else {
            pos = firstCluster;
            start = 0;
        }
        for (long i = start; i < idx; i++) {
            pos = nextCluster(pos);
        }
        cachedPosition = pos;
        cachedIndex = idx;
        AppUtils.checkClusterNumber(pos);
        return pos;
    }

    /**
     * Returns the number of the last cluster, or 0 for an empty file, and caches it. For a
     * contiguous file it rounds the size up to clusters. Example: size 10000 with 4096-byte
     * clusters is 3 clusters, giving firstCluster + 2. A size of 0 gives firstCluster itself. A
     * chained file is walked until the end value.
     */
    public final long lastClusterIndex() {
        long cluster;
        if (firstCluster == 0) {
            return 0;
        }
        if (lastCluster >= 0) {
            return lastCluster;
        }
        if (contiguous) {
            int clusterSize = volume.size();
            long clusterCount = (size + clusterSize - 1) / clusterSize;
            cluster = firstCluster;
            if (clusterCount > 0) {
                cluster += clusterCount - 1;
            }
            lastCluster = cluster;
            return cluster;
        }
        long last = firstCluster;
        cluster = firstCluster;
        while (true) {
            boolean isEndMarker = AppUtils.isSpecialValue(cluster);
            if (isEndMarker) {
                break;
            }
            last = cluster;
            cluster = nextCluster(cluster);
        }
        lastCluster = last;
        return last;
    }

    /**
     * For a contiguous file, returns the end value 0xFFFFFFFF once cluster is the last one that
     * size covers; otherwise it returns cluster + 1. Example: first cluster 10, size 8192 and
     * 4096-byte clusters make 2 clusters, so nextCluster(11) ends the chain. With size 0 the check
     * is skipped. A chained file reads the 32-bit table entry instead.
     */
    public final long nextCluster(long cluster) {
        AppUtils.checkClusterNumber(cluster);
        if (contiguous) {
            if (this.size > 0) {
                long clusterCount = (this.size + directory.layout.size() - 1) / directory.layout.size();
                if (cluster - firstCluster + 1 >= clusterCount) {
                    return 0xFFFFFFFFL;
                }
            }
            return 1 + cluster;
        }
        long offset = volume.offsetOf(cluster);
        long cluster2 = fat.readUInt(offset);
        return cluster2;
    }

    public final void setContiguous(boolean contiguous) {
        this.contiguous = contiguous;
        if (file != null) {
            ByteBuffer buffer = file.buffer;
            int flags = buffer.get(33);
            // -3 is the mask that clears only the bit with value 2. The checksum is then
            // recomputed and the entry marked dirty so a later close writes it.
            buffer.put(33, (byte) (contiguous ? flags | 2 : flags & -3));
            file.updateChecksum();
            file.dirty = true;
        }
    }

    /**
     * Writes the same size at offsets 40 and 56 of the entry. An unchanged size leaves the entry
     * bytes and dirty flag alone.
     */
    public final void setSize(long size) {
        if (file != null && size != this.size) {
            ByteBuffer buffer = file.buffer;
            buffer.putLong(40, size);
            buffer.putLong(56, size);
            file.updateChecksum();
            file.dirty = true;
        }
        this.size = size;
    }

    /**
     * Resizes in whole clusters. Clusters are freed only when the rounded-up count drops. Example
     * with 4096-byte clusters: 10000 to 5000 bytes goes from 3 to 2 clusters and frees one, while
     * 10000 to 9000 only updates the size.
     */
    public final void truncate(long newSize) {
        if (newSize < 0) {
            ErrorThrower.throwIoMessage("Size can't be negative");
            return;
        }
        int clusterSize = volume.size();
        long oldSize = this.size;
        long oldClusterCount = (oldSize + clusterSize - 1) / clusterSize;
        long newClusterCount = (newSize + clusterSize - 1) / clusterSize;
        long clusterIndex = firstCluster;
        if (newSize < oldSize) {
            if (newClusterCount < oldClusterCount) {
                lastCluster = -1;
                cachedPosition = -1;
                cachedIndex = -1;
                // A contiguous file has no chain to cut. Only the bitmap bits for clusters
                // firstCluster+newClusterCount up to firstCluster+oldClusterCount-1 are cleared.
                if (contiguous) {
                    ClusterBitmap bitmap = directory.bitmap;
                    long startClear = clusterIndex + newClusterCount;
                    long endClear = clusterIndex + oldClusterCount;
                    BlockBuffer blockBuffer = bitmap.buffer;
                    int bitmapClusterSize = bitmap.superblock.size();
                    long freed = endClear - startClear;
                    long remaining = freed;
                    long currentPos = startClear;
                    // Clear the freed bits, using the widest aligned write that fits in the cluster
                    while (currentPos < endClear) {
                        long offset = currentPos - 2;
                        long pos = bitmap.bitToPhysical(offset);
                        long limit = bitmapClusterSize;
                        long clusterOffset = pos % limit;
                        // Clears bits one at a time until a byte boundary. From there it writes
                        // 64, 32, 16 or 8 zero bits at once, as long as that many remain and the
                        // write stays inside the bitmap cluster. Example: 100 aligned bits take
                        // one long, one int, then 4 single bits.
                        if (offset % 8 != 0) {
                            bitmap.setAllocated(currentPos, false);
                            currentPos++;
                        } else if (remaining >= 64 && clusterOffset + 8 <= limit) {
                            blockBuffer.load(pos);
                            int off = (int) (pos - blockBuffer.bufferStart);
                            if (off + 8 > blockBuffer.buffer.limit()) {
                                ErrorThrower.throwIoMessage(StringBuilders.prefixed(pos, "Write spans across cluster boundary: "));
                                return;
                            }
                            blockBuffer.buffer.putLong(off, 0L);
                            blockBuffer.dirty = true;
                            currentPos += 64;
                        } else if (remaining < 32 || clusterOffset + 4 > limit) {
                            if (remaining >= 16 && clusterOffset + 2 <= limit) {
                                blockBuffer.load(pos);
                                int off = (int) (pos - blockBuffer.bufferStart);
                                if (off + 2 > blockBuffer.buffer.limit()) {
                                    ErrorThrower.throwIoMessage(StringBuilders.prefixed(pos, "Write spans across cluster boundary: "));
                                    return;
                                }
                                blockBuffer.buffer.putShort(off, (short) 0);
                                blockBuffer.dirty = true;
                                currentPos += 16;
                            } else if (remaining >= 8 && clusterOffset + 1 <= limit) {
                                blockBuffer.writeByte(0, pos);
                                currentPos += 8;
                            } else {
                                bitmap.setAllocated(currentPos, false);
                                currentPos++;
                            }
                        } else {
                            blockBuffer.writeUInt(pos, 0L);
                            currentPos += 32;
                        }
                        remaining = endClear - currentPos;
                    }
                    // Moves lastFree back so the next flush reuses the lowest freed cluster.
                    if (bitmap.lastFree > startClear) {
                        bitmap.lastFree = startClear;
                    }
                    // Moves scanPosition back by the number freed, matching the one-step increment
                    // each allocation makes in flush.
                    bitmap.scanPosition -= freed;
                    if (newClusterCount == 0) {
                        firstCluster = 0;
                        if (file != null) {
                            file.setLength(0, 0);
                        }
                    }
                } else {
                    // Walks newClusterCount-1 links to the last cluster kept, marks it as the end,
                    // then frees every later cluster in both bitmap and table. With a count of 0
                    // the walk is skipped, clusterIndex stays at firstCluster, and the whole chain
                    // is freed.
                    for (long skip = 0; skip < newClusterCount - 1; skip++) {
                        AppUtils.checkClusterNumber(clusterIndex);
                        clusterIndex = nextCluster(clusterIndex);
                    }
                    if (newClusterCount == 0) {
                        firstCluster = 0;
                        if (file != null) {
                            file.setLength(0, 0);
                        }
                    } else {
                        long next = nextCluster(clusterIndex);
                        volume.table.writeUInt(volume.offsetOf(clusterIndex), 0xFFFFFFFFL);
                        clusterIndex = next;
                    }
                    while (!AppUtils.isSpecialValue(clusterIndex)) {
                        long current = clusterIndex;
                        clusterIndex = nextCluster(clusterIndex);
                        ClusterBitmap bitmap2 = directory.bitmap;
                        bitmap2.setAllocated(current, false);
                        if (bitmap2.lastFree > current) {
                            bitmap2.lastFree = current;
                        }
                        bitmap2.scanPosition--;
                        volume.table.writeUInt(volume.offsetOf(current), 0);
                    }
                }
            }
        } else if (newSize > oldSize) {
            // Each flush appends one cluster; with 4096-byte clusters, growing 4096 to 12000 bytes
            // goes from 1 to 3 clusters in two calls.
            for (long count = oldClusterCount; count < newClusterCount; count++) {
                flush();
            }
        }
        setSize(newSize);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(EntryLocation.class.getName()).append(" [");
        sb.append("name=").append(file == null ? null : file.name);
        sb.append(", contiguous=").append(contiguous);
        sb.append("]");
        return sb.toString();
    }
}
