package libs;

/** A volume's allocation (SMB1 Trans2 query file system information): units and their size. */
public final class FsAllocationInfo {
    public int sectorsPerUnit;
    public long totalUnits;
    public long freeUnits;
    public int bytesPerSector;
}
