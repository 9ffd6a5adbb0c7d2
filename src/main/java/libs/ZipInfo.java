package libs;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.headers.HeaderWriter;
import net.lingala.zip4j.model.AESExtraDataRecord;
import net.lingala.zip4j.model.ExtraDataRecord;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.AesVersion;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The loaded headers of one zip archive (MapHelper.readCentralDirectory fills it) and the password
 * to use on it. Writing is handed to zip4j: toModel gives zip4j's ZipModel of the same entries, and
 * writeCentralDirectory writes the central directory and end records with zip4j's HeaderWriter.
 */
public final class ZipInfo {
    public final String path;
    /** The configured name charset; null when names are told entry by entry. */
    public final Charset charset;
    public HeaderHolder headers;
    public ImageBuffer endRecord;
    public boolean split;
    public long splitLength = -1L;
    public char[] password;
    public Charset commentCharset;
    /** Zip64 archive: range is its zip64 end record, whose total is the central directory start. */
    public boolean hasRange;
    public RangeState range;
    public Zip64Locator zip64Locator;
    public long totalSize;

    public ZipInfo(String path, Charset charset) {
        this.path = path;
        this.charset = charset;
        this.endRecord = new ImageBuffer();
        this.endRecord.signature = 101010256;
    }

    /** The charset names are written in; UTF-8 unless another one is configured. */
    public Charset nameCharset() {
        return charset != null ? charset : StandardCharsets.UTF_8;
    }

    /** zip4j's model of this archive: its entries as file headers, its comment and split state. */
    public ZipModel toModel() throws ZipException {
        ZipModel model = new ZipModel();
        if (path != null) {
            model.setZipFile(new File(path));
        }
        model.setSplitArchive(split);
        model.setSplitLength(splitLength);
        boolean utf8 = StandardCharsets.UTF_8.equals(nameCharset());
        if (headers != null && headers.entries != null) {
            for (Object entry : headers.entries) {
                model.getCentralDirectory().getFileHeaders().add(toHeader((ArchiveEntry) entry, utf8));
            }
        }
        if (endRecord != null) {
            model.getEndOfCentralDirectoryRecord().setOffsetOfStartOfCentralDirectory(endRecord.position);
            if (endRecord.data != null && endRecord.data.length > 0) {
                model.getEndOfCentralDirectoryRecord().setComment(new String(endRecord.data, nameCharset()));
            }
        }
        return model;
    }

    /**
     * Writes the central directory of the current entries, then the end records with the comment,
     * at the output's position, which becomes the central directory start; the file ends there.
     */
    public void writeCentralDirectory(ArchiveOutput output) {
        try {
            ZipModel model = toModel();
            new HeaderWriter().finalizeZipFile(model, output.file, nameCharset());
            output.truncate();
            if (endRecord != null) {
                endRecord.position = model.getEndOfCentralDirectoryRecord().getOffsetOfStartOfCentralDirectory();
                endRecord.size = model.getCentralDirectory().getFileHeaders().size();
            }
        } catch (IOException e) {
            throw new CheckException(e);
        }
    }

    /** Takes an entry zip4j has just written into the loaded headers. */
    public void add(FileHeader header) {
        if (headers == null) {
            headers = new HeaderHolder();
        }
        if (headers.entries == null) {
            headers.entries = new ArrayList();
            headers.offsets = new ArrayList();
        }
        ArchiveEntry entry = toEntry(header, nameCharset());
        headers.entries.add(entry);
        headers.offsets.add(Long.valueOf(entry.localHeaderOffset));
        Collections.sort(headers.offsets);
        headers.encrypted |= entry.isEncrypted;
        totalSize += entry.uncompressedSize;
    }

    /** The entry's name as stored: slashes only, a trailing one for a folder, no leading one. */
    public static String storedName(ArchiveEntry entry) {
        String name;
        if (entry.nameBytes != null) {
            Charset cs = entry.isUtf8 || entry.charset == null ? StandardCharsets.UTF_8 : entry.charset;
            name = new String(entry.nameBytes, cs).replace('\\', '/');
        } else {
            name = entry.getName();
            name = name.startsWith("/") ? name.substring(1) : name;
        }
        return entry.isDirectory && !name.endsWith("/") ? name + "/" : name;
    }

    public static FileHeader toHeader(ArchiveEntry entry, boolean utf8) throws ZipException {
        FileHeader header = new FileHeader();
        header.setVersionMadeBy(entry.versionMadeBy);
        header.setVersionNeededToExtract(entry.versionNeeded);
        byte[] flag = entry.flagBytes != null ? entry.flagBytes.clone() : new byte[2];
        // names are written again in one charset, so the UTF-8 flag follows that charset
        flag[1] = (byte) (utf8 ? flag[1] | 8 : flag[1] & ~8);
        header.setGeneralPurposeFlag(flag);
        header.setCompressionMethod(CompressionMethod.getCompressionMethodFromCode(entry.compressionMethod));
        header.setLastModifiedTime(entry.modTime & 0xffffffffL);
        header.setCrc(entry.crc & 0xffffffffL);
        header.setCompressedSize(entry.compressedSize);
        header.setUncompressedSize(entry.uncompressedSize);
        header.setFileName(storedName(entry));
        header.setDirectory(entry.isDirectory);
        header.setDiskNumberStart(entry.diskNumberStart);
        header.setInternalFileAttributes(new byte[2]);
        header.setExternalFileAttributes(entry.externalAttributes != null ? entry.externalAttributes : new byte[4]);
        header.setOffsetLocalHeader(entry.localHeaderOffset);
        header.setEncrypted(entry.isEncrypted);
        header.setEncryptionMethod(!entry.isEncrypted ? EncryptionMethod.NONE
                : entry.encryptionMethod == 99 ? EncryptionMethod.AES : EncryptionMethod.ZIP_STANDARD);
        header.setDataDescriptorExists((flag[0] & 8) != 0);
        header.setFileNameUTF8Encoded(utf8);
        WinZipAesExtra aes = entry.aesExtra;
        if (aes != null) {
            AESExtraDataRecord record = new AESExtraDataRecord();
            record.setDataSize(aes.dataSize);
            record.setAesVersion(AesVersion.getFromVersionNumber(aes.vendorVersion));
            record.setVendorID(aes.vendorId);
            record.setAesKeyStrength(AesKeyStrength.getAesKeyStrengthFromRawCode(aes.keyStrength));
            record.setCompressionMethod(CompressionMethod.getCompressionMethodFromCode(aes.compressionMethod));
            header.setAesExtraDataRecord(record);
        }
        if (entry.extraRecords != null) {
            List<ExtraDataRecord> records = new ArrayList<>();
            for (Object item : entry.extraRecords) {
                ExtraRecord extra = (ExtraRecord) item;
                // zip4j writes the zip64 and AES records itself
                if (extra.headerId == 1 || extra.headerId == 39169) {
                    continue;
                }
                ExtraDataRecord record = new ExtraDataRecord();
                record.setHeader(extra.headerId);
                record.setSizeOfData(extra.dataSize);
                record.setData(extra.data);
                records.add(record);
            }
            header.setExtraDataRecords(records);
        }
        if (entry.comment != null && entry.comment.length > 0) {
            header.setFileComment(new String(entry.comment, utf8 ? StandardCharsets.UTF_8 : entry.charset != null ? entry.charset : StandardCharsets.UTF_8));
        }
        return header;
    }

    public static ArchiveEntry toEntry(FileHeader header, Charset charset) {
        ArchiveEntry entry = new ArchiveEntry();
        entry.signature = 33639248;
        entry.versionMadeBy = header.getVersionMadeBy();
        entry.versionNeeded = header.getVersionNeededToExtract();
        entry.flagBytes = header.getGeneralPurposeFlag();
        entry.isUtf8 = header.isFileNameUTF8Encoded();
        entry.compressionMethod = header.getCompressionMethod().getCode();
        entry.modTime = (int) header.getLastModifiedTime();
        entry.crc = (int) header.getCrc();
        entry.compressedSize = header.getCompressedSize();
        entry.uncompressedSize = header.getUncompressedSize();
        entry.diskNumberStart = header.getDiskNumberStart();
        entry.externalAttributes = header.getExternalFileAttributes();
        entry.localHeaderOffset = header.getOffsetLocalHeader();
        entry.isEncrypted = header.isEncrypted();
        entry.isDirectory = header.isDirectory();
        entry.charset = charset;
        entry.nameBytes = header.getFileName().getBytes(charset);
        AESExtraDataRecord aes = header.getAesExtraDataRecord();
        if (aes != null) {
            WinZipAesExtra buf = new WinZipAesExtra();
            buf.headerId = 39169L;
            buf.dataSize = aes.getDataSize();
            buf.vendorVersion = aes.getAesVersion().getVersionNumber();
            buf.vendorId = aes.getVendorID();
            buf.keyStrength = aes.getAesKeyStrength().getRawCode();
            buf.compressionMethod = aes.getCompressionMethod().getCode();
            entry.aesExtra = buf;
            entry.encryptionMethod = 99;
        }
        return entry;
    }
}
