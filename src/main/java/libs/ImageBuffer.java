package libs;

/**
 * The end of central directory record of a zip archive, as MapHelper.readCentralDirectory reads it:
 * disk numbers, the entry count (size), the central directory's size and start (position) and the
 * archive comment (data).
 */
public final class ImageBuffer {
    public int signature;
    public int diskNumber;
    public int cdStartDisk;
    public int size;
    public int cdSize;
    public long position;
    public byte[] data;
}
