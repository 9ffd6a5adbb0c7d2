package libs;

/**
 * Where the parts of a ZIP file's tail lie: the Central Directory's offset and size, and the
 * offset of the End of Central Directory record.
 */
public final class ZipSections {
    public final long centralDirectoryOffset;
    public final long centralDirectorySize;
    public final long eocdOffset;

    public ZipSections(long centralDirectoryOffset, long centralDirectorySize, long eocdOffset) {
        this.centralDirectoryOffset = centralDirectoryOffset;
        this.centralDirectorySize = centralDirectorySize;
        this.eocdOffset = eocdOffset;
    }
}
