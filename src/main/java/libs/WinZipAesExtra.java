package libs;

/**
 * The WinZip AES extra field (header 0x9901) of a zip entry, as MapHelper.findAesExtra reads it:
 * vendor version (AE-1 or AE-2), vendor id ("AE"), key strength (1 = 128, 2 = 192, 3 = 256 bits)
 * and the compression method of the data before encryption.
 */
public final class WinZipAesExtra {
    public long headerId;
    public int dataSize;
    public int vendorVersion;
    public String vendorId;
    public int keyStrength;
    public int compressionMethod;
}
