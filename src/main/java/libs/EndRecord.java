package libs;

import java.io.IOException;

/**
 * The end of central directory record: how many entries the central directory holds and where it
 * starts.
 */
public final class EndRecord {
    public final int entryCount;
    public final long centralDirOffset;

    private EndRecord(int entryCount, long centralDirOffset) {
        this.entryCount = entryCount;
        this.centralDirOffset = centralDirOffset;
    }

    /** Reads the record at the archive's file pointer. */
    public static EndRecord read(Zip zip) throws IOException {
        if (zip.readLE(4) != 0x06054b50L) {
            throw new IOException("bad zip end record");
        }
        zip.readLE(2);
        zip.readLE(2);
        zip.readLE(2);
        int total = (int) zip.readLE(2);
        zip.readLE(4);
        long offset = zip.readLE(4);
        return new EndRecord(total, offset);
    }
}
