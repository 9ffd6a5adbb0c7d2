package libs;

import java.io.IOException;

/**
 * The index allocation ($INDEX_ALLOCATION, type 0xA0) of an NTFS folder index: the INDX blocks
 * below the index root, read through the attribute's data runs.
 */
public final class BlockLoader {
    public final NtfsIndex index;
    public final FileRecord.NonResident allocation;

    public BlockLoader(NtfsIndex index, FileRecord.NonResident allocation) {
        this.index = index;
        this.allocation = allocation;
    }

    /**
     * The block at a virtual cluster number, its update sequence undone. Blocks are counted in
     * clusters, or in 512-byte units when a block is smaller than one; root gives the block size.
     */
    public KeyedBlock readBlock(IndexCache root, long vcn) throws IOException {
        int blockSize = root.getOffset(8);
        NetInfo volume = index.volume;
        long unit = blockSize >= volume.blockSize ? volume.blockSize : 512;
        byte[] bytes = new byte[blockSize];
        allocation.read(vcn * unit, blockSize, bytes);
        // The record's constructor undoes the fix-ups in the array itself.
        FileRecord block = new FileRecord(volume, index.record.referenceNumber, bytes);
        if (block.getInt32(0) != 0x58444E49) { // "INDX"
            throw new IOException("Invalid index block at VCN " + vcn);
        }
        return new KeyedBlock(this, bytes, 0);
    }
}
