/*
 * Reads fixed-size records from the MFT by index, using the record size stored in the parent's
 * BlockHeader.
 */
package libs;

public final class MftFile extends FileRecord {

    public long totalSize;


    public MftFile(NetInfo parent, byte[] value) {
        super(parent, 0L, value);

    }

    public final FileRecord readRecord(long offset) {
        NetInfo parent = this.parent;

        final int bytesPerFrs = ((BlockHeader) parent.state).dataLength;
        // For example, with 1024-byte records, index 5 starts at 5120; a total size of 0 triggers
        // a lazy length lookup that is then cached.
        long start = (long)bytesPerFrs * offset;
        long size = this.totalSize;
        if(size == 0L) {
            size = getLength();
            this.totalSize = size;
        }
        if(start + bytesPerFrs <= size) {
            byte[] input = new byte[bytesPerFrs];
            readAt(start, bytesPerFrs, input);
            FileRecord frx = new FileRecord(parent, offset, input);
            frx.parse();
            return frx;
        } else  ErrorThrower.report(StringHelper.join(start, "Attempt to read past the end of the MFT, offset: "));
        return null;
    }

}
