/*
 * Moves bytes between a ByteBuffer and a file whose data lies in a chain of clusters on a volume,
 * holding FileSystemFactory.LOCK throughout. Both transfer methods turn the file position into a
 * cluster index with pos / bytesPerCluster, look that cluster up with clusterAt, and then follow
 * the chain with nextCluster. If the chain ends while bytes remain, they stop with an IOException.
 * transferTo first grows the file and can join runs of consecutive cluster numbers into a single
 * storage write.
 */
package libs;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A file whose data is stored in a chain of clusters.
 */
public final class ClusterWriter extends ExFatFile
{

    public ClusterWriter(FatVolume volume, EntryLocation chain, DirectoryEntry record, java.lang.String canonicalPath) {
        super(volume, chain, record, canonicalPath);
    }

    @Override
    public final void write(ByteBuffer buf, long pos) throws IOException
    {
        synchronized (FileSystemFactory.LOCK)
        {
            int count = buf.remaining();
            if (count == 0)
            {
                return;
            }

            // Only the existing size is served, so this never grows the file; with size 10000, pos
            // 9000 and 2000 remaining bytes, 11000 > 10000 throws before anything moves.
            if ((pos + count) > node.size) {
                throw new EOFException();
            }

            int bytesPerCluster = node.directory.layout.size();
            long clusterOffset = pos / bytesPerCluster;
            long cluster = node.clusterAt(clusterOffset);

            // Handle any partial data in the first cluster.
            if (pos % bytesPerCluster != 0)
            {
                // With 4096-byte clusters, pos 5000 and count 10000, the index is 1, offset 904
                // and toWrite is min(10000, 3192) = 3192, which reaches the end of that cluster.
                int offset = (int) (pos % bytesPerCluster);
                int toWrite = Math.min(count, bytesPerCluster - offset);
                long position = node.directory.layout.positionOf(cluster) + offset;
                // The caller's limit is saved so the buffer can be cut to exactly toWrite bytes
                // and then restored.
                int limit = buf.limit();
                ((Buffer) buf).limit(buf.position() + toWrite);
                node.directory.layout.table.storage.read(buf, position);
                ((Buffer) buf).limit(limit);
                count -= toWrite;
                cluster = node.nextCluster(cluster);
                // Reaching the end-of-chain value is allowed only when no bytes remain.
                if (count != 0 && AppUtils.isSpecialValue(cluster)) {
                    throw new IOException("invalid cluster");
                }
            }

            // Handle subsequent complete clusters.
            while (count > 0)
            {
                int toWrite = Math.min(bytesPerCluster, count);
                ((Buffer) buf).limit(buf.position() + toWrite);
                // positionOf gives the byte position of the cluster's start on the storage, so
                // each full cluster begins at offset zero.
                long position = node.directory.layout.positionOf(cluster);
                node.directory.layout.table.storage.read(buf, position);
                count -= toWrite;
                cluster = node.nextCluster(cluster);
                if (count != 0 && AppUtils.isSpecialValue(cluster)) {
                    throw new IOException("invalid cluster");
                }
            }
        }
    }

    /**
     * length is a minimum file size to ensure, and boo caps how many bytes one run of joined
     * clusters may span.
     */
    @Override
    public final void transferTo(long pos, ByteBuffer buf, long length, int boo) throws IOException
    {
        synchronized (FileSystemFactory.LOCK)
        {
            int totalBytesToWrite = buf.remaining();

            if (totalBytesToWrite == 0)
            {
                return;
            }

            long end = pos + totalBytesToWrite; // where transferred data will end
            long currentLength = node.size;
            // The file grows to length when that is larger than the current size, otherwise to the
            // end of the data if that lies past it; with size 4000, pos 3000, 2000 bytes and
            // length 0, it grows to 5000.
            if (length > currentLength)
            {
                // if current node size is less than length, then set length to the value
                truncate(length);
            }
            else if (end > currentLength)
            {
                // if the data would end past the current node size, then extend it
                truncate(end);
            }

            BlockBuffer data = node.directory.layout.table;
            long bytesPerCluster = node.directory.layout.size();
            long clusterOffset = pos / bytesPerCluster; // current cluster of interest
            long cluster = node.clusterAt(clusterOffset); // actual cluster
            int nByte;

            do
            {
                int coBytes = (int) (pos % bytesPerCluster); // offset within the current cluster
                int clusterRun = 1;

                // Runs are built only when the position is on a cluster boundary, and only while
                // at least one more whole cluster of data remains.
                if (coBytes == 0)
                {
                    // try to concatenate one or more sequential clusters (cluster chain)
                    while ((totalBytesToWrite >= ((clusterRun + 1) * bytesPerCluster)))
                    {
                        // A run grows only if the chain's next cluster is the number right after
                        // the run's last one, so the run is contiguous on storage.
                        long current = node.nextCluster(cluster + (clusterRun - 1));
                        if (AppUtils.isSpecialValue(current) || current != (cluster + clusterRun)) {
                            break;
                        }

                        clusterRun++;

                        if ((clusterRun * bytesPerCluster) >= boo) {
                            break;
                        }
                    }
                }

                // For example, with 4096-byte clusters, an aligned pos and 10000 bytes, the run
                // stops at 2 because 10000 < 12288, giving 8192 bytes; the next pass writes the
                // last 1808.
                long offset = (clusterRun * bytesPerCluster) - coBytes;
                if (offset > totalBytesToWrite)
                {
                    offset = totalBytesToWrite;
                }

                long position = node.directory.layout.positionOf(cluster) + coBytes;
                int limit = buf.limit();
                ((Buffer) buf).limit(buf.position() + (int) offset);
                data.write(buf, position);
                ((Buffer) buf).limit(limit);

                nByte = (int) offset;
                totalBytesToWrite -= nByte; // total remaining bytes to be written
                pos += nByte; // new file position

                if (totalBytesToWrite > 0)
                {
                    // Continues from the cluster after the last one in the run, not after the
                    // run's first cluster.
                    cluster = node.nextCluster(cluster + clusterRun - 1);
                    if (AppUtils.isSpecialValue(cluster)) {
                        throw new IOException("Cluster is invalid!");
                    }
                }

            } while (totalBytesToWrite > 0);
        }
    }

    @Override
    public final boolean exists()
    {
        return false;
    }
}
