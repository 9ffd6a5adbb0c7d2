package libs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One entry of a ZIP archive's central directory, with the raw fields as read (sizes, offsets,
 * DOS time, extra records) and its name and time in usable form.
 */
public class ArchiveEntry {
    public int signature, versionMadeBy, versionNeeded, compressionMethod, modTime, crc, extraLength, diskNumberStart;
    /** 99 for WinZip AES. */
    public int encryptionMethod;
    public boolean isUtf8, isEncrypted, isDirectory;
    public byte[] flagBytes, crcBytes, externalAttributes, nameBytes, comment;
    public long compressedSize, uncompressedSize, localHeaderOffset;
    public ArrayList extraRecords;
    public WinZipAesExtra aesExtra;
    public RangeState zip64Extra;
    /** The charset nameBytes is in; null when it could not be told. */
    public Charset charset;
    /** The normalized name ("/dir/file"), made from nameBytes on first use unless set. */
    public String name;

    public String getName() {
        if (name == null && nameBytes != null) {
            Charset cs = isUtf8 || charset == null ? StandardCharsets.UTF_8 : charset;
            name = ZipUtils.normalizePath(new String(nameBytes, cs));
        }
        return name;
    }

    public String getEntryPath() {
        return getName();
    }

    public String getPath() {
        return getName();
    }

    /** The DOS date and time of the entry as local milliseconds. */
    public long getModified() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(((modTime >> 25) & 0x7f) + 1980, ((modTime >> 21) & 0x0f) - 1, (modTime >> 16) & 0x1f,
                (modTime >> 11) & 0x1f, (modTime >> 5) & 0x3f, (modTime & 0x1f) << 1);
        return calendar.getTimeInMillis();
    }

    public long modifiedTime() {
        return getModified();
    }
}
