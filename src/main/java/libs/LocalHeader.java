package libs;

import java.util.ArrayList;

/**
 * The local file header in front of one zip entry's data, as MapHelper.readLocalFileHeader reads
 * it; dataOffset is where the entry's data starts in the archive.
 */
public final class LocalHeader {
    public int signature;
    public int versionNeeded;
    public boolean isEncrypted;
    public byte[] flagBytes;
    public int compressionMethod;
    public int modTime;
    public long crc;
    public long compressedSize;
    public long uncompressedSize;
    public int extraLength;
    public byte[] nameBytes;
    public ArrayList extraRecords;
    public long dataOffset;
    public WinZipAesExtra aesExtra;
    /** 99 for WinZip AES, 1 for strong encryption, 0 for the standard zip cipher. */
    public int encryptionMethod;
}
