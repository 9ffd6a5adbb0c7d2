package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The boot sector of an NTFS volume (NetInfo kind 3): the cluster size (blockSize), the size of
 * one MFT file record (dataLength) and the first cluster of the MFT (firstBlock).
 */
public final class BlockHeader {
    public final int bytesPerSector;
    public final int blockSize;
    public final int dataLength;
    public final long firstBlock;

    public BlockHeader(byte[] bootSector) {
        ByteBuffer boot = ByteBuffer.wrap(bootSector).order(ByteOrder.LITTLE_ENDIAN);
        bytesPerSector = boot.getShort(0x0B) & 0xFFFF;
        int sectorsPerCluster = boot.get(0x0D) & 0xFF;
        // Values above 0x80 give the count as a power of two: 0xF4 is 2^12 sectors.
        if (sectorsPerCluster > 0x80) {
            sectorsPerCluster = 1 << (256 - sectorsPerCluster);
        }
        blockSize = bytesPerSector * sectorsPerCluster;
        firstBlock = boot.getLong(0x30);
        // Clusters per record, or when negative the record size as a power of two: -10 is 1024.
        int clustersPerRecord = boot.get(0x40);
        dataLength = clustersPerRecord > 0 ? clustersPerRecord * blockSize : 1 << -clustersPerRecord;
    }
}
