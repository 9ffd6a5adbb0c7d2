/*
 * Parses a MOBI record header from a byte array into public int fields. readHeader reads the
 * fields in the first 16 bytes, passes the 4 bytes at offset 16 to verifyMagic, takes the header
 * length at offset 20 and reads the remaining fixed fields from offset 24 through 131. If bit 0x40
 * of exthFlags is set it parses an EXTH block of typed, variable-length records into exthHeader,
 * then computes where the data after the header and padded EXTH block begins. The constructor
 * supplies the data length that bounds that final read, and toString prints the stored fields.
 */
package libs;

import java.util.ArrayList;

public final class MobiHeader2 extends ContentRange {

    /**
     * compression through unused1 come from the 16 bytes before the magic, read as 2-byte ints
     * except the 4-byte textLength.
     */
    public int compression;
    public int unused0;
    public int textLength;
    public int recordCount;
    public int recordSize;
    public int encryptionType;
    public int unused1;
    public int mobiType;
    public int textEncoding;
    public int uniqueId;
    public int fileVersion;
    public int orthographicIndex;
    public int inflectionIndex;
    public int indexNames;
    public int indexKeys;
    public int extraIndex0;
    public int extraIndex1;
    public int extraIndex2;
    public int extraIndex3;
    public int extraIndex4;
    public int extraIndex5;
    public int firstNonBookIndex;
    public int fullNameOffset;
    public int fullNameLength;
    public int locale;
    public int inputLanguage;
    public int outputLanguage;
    public int minVersion;
    public int firstImageIndex;
    public int huffmanRecordOffset;
    public int huffmanRecordCount;
    public int huffmanTableOffset;
    public int huffmanTableLength;
    public int exthFlags;
    /**
     * Null unless bit 0x40 of exthFlags was set and every EXTH record passed its checks.
     */
    public ExthHeader exthHeader;
    public final int recordDataOffset;
    public final int dataLength;

    @Override
    public final java.lang.String toString() {
        return ("recordDataOffset > " + recordDataOffset + "compression > " + compression + "unused0 > " + unused0 + "textLength > " + textLength + "recordCount > " + recordCount + "recordSize > " + recordSize + "encryptionType > " + encryptionType + "unused1 > " + unused1 + "mobiType > " + mobiType + "textEncoding > " +
                ContentRange.getCharset(textEncoding) + "uniqueID > " + uniqueId + "fileVersion > " + fileVersion + "orthographicIndex > " + orthographicIndex + "inflectionIndex > " + inflectionIndex + "indexNames > " + indexNames + "indexKeys > " + indexKeys + "extraIndex0 > " + extraIndex0 + "extraIndex1 > " + extraIndex1 + "extraIndex2 > " + extraIndex2 + "extraIndex3 > " + extraIndex3 + "extraIndex4 > " + extraIndex4 + "extraIndex5 > "
                + extraIndex5 + "firstNonBookIndex > " + firstNonBookIndex + "fullNameOffset > " + fullNameOffset + "fullNameLength > " + fullNameLength + "locale > " + locale + "inputLanguage > " + inputLanguage + "outputLanguage > " + outputLanguage + "minVersion > " + minVersion + "firstImageIndex > " + firstImageIndex + "huffmanRecordOffset > " +
                huffmanRecordOffset + "huffmanRecordCount > " + huffmanRecordCount + "huffmanTableOffset > " + huffmanTableOffset + "huffmanTableLength > " + huffmanTableLength + "exthFlags > " + exthFlags);
    }

    /**
     * Both longs are narrowed to int by a cast; the parent range starts at 0 with length
     * dataLength.
     */
    public MobiHeader2(final long recordDataOffset, final long dataLength) {
        super(0L, (int) dataLength);
        this.recordDataOffset = (int) recordDataOffset;
        this.dataLength = (int) dataLength;
    }

    /**
     * Every offset below is relative to index 0 of the array, so it must begin at the start of
     * this record.
     */
    public final void readHeader(final byte[] array) {
        int offset = 0;
        this.compression = ByteReader.readInt(0, 2, array);
        this.unused0 = ByteReader.readInt(2, 2, array);
        this.textLength = ByteReader.readInt(4, 4, array);
        this.recordCount = ByteReader.readInt(8, 2, array);
        this.recordSize = ByteReader.readInt(10, 2, array);
        this.encryptionType = ByteReader.readInt(12, 2, array);
        this.unused1 = ByteReader.readInt(14, 2, array);
        // The EXTH block is later located at headerLength + 16, just after a section that starts
        // at this magic and spans headerLength bytes.
        ByteReader.verifyMagic(ByteReader.readBytes(16, 4, array), null);
        final int headerLength = ByteReader.readInt(20, 4, array);
        this.mobiType = ByteReader.readInt(24, 4, array);
        this.textEncoding = ByteReader.readInt(28, 4, array);
        this.uniqueId = ByteReader.readInt(32, 4, array);
        this.fileVersion = ByteReader.readInt(36, 4, array);
        this.orthographicIndex = ByteReader.readInt(40, 4, array);
        this.inflectionIndex = ByteReader.readInt(44, 4, array);
        this.indexNames = ByteReader.readInt(48, 4, array);
        this.indexKeys = ByteReader.readInt(52, 4, array);
        this.extraIndex0 = ByteReader.readInt(56, 4, array);
        this.extraIndex1 = ByteReader.readInt(60, 4, array);
        this.extraIndex2 = ByteReader.readInt(64, 4, array);
        this.extraIndex3 = ByteReader.readInt(68, 4, array);
        this.extraIndex4 = ByteReader.readInt(72, 4, array);
        this.extraIndex5 = ByteReader.readInt(76, 4, array);
        this.firstNonBookIndex = ByteReader.readInt(80, 4, array);
        this.fullNameOffset = ByteReader.readInt(84, 4, array);
        this.fullNameLength = ByteReader.readInt(88, 4, array);
        this.locale = ByteReader.readInt(92, 4, array);
        this.inputLanguage = ByteReader.readInt(96, 4, array);
        this.outputLanguage = ByteReader.readInt(100, 4, array);
        this.minVersion = ByteReader.readInt(104, 4, array);
        this.firstImageIndex = ByteReader.readInt(108, 4, array);
        this.huffmanRecordOffset = ByteReader.readInt(112, 4, array);
        this.huffmanRecordCount = ByteReader.readInt(116, 4, array);
        this.huffmanTableOffset = ByteReader.readInt(120, 4, array);
        this.huffmanTableLength = ByteReader.readInt(124, 4, array);
        this.exthFlags = ByteReader.readInt(128, 4, array);
        // Each optional field is read only when headerLength covers it, e.g. a length of 200 reads
        // offsets 192 and 194 but not 200.
        if (headerLength >= 194) {
            ByteReader.readInt(192, 2, array);
        }
        if (headerLength >= 196) {
            ByteReader.readInt(194, 2, array);
        }
        if (headerLength >= 204) {
            ByteReader.readInt(200, 4, array);
        }
        if (headerLength >= 208) {
            ByteReader.readInt(204, 4, array);
        }
        if (headerLength >= 212) {
            ByteReader.readInt(208, 4, array);
        }
        if (headerLength >= 216) {
            ByteReader.readInt(212, 4, array);
        }
        if (headerLength >= 228) {
            ByteReader.readInt(224, 4, array);
        }
        if (headerLength >= 232) {
            ByteReader.readInt(228, 4, array);
        }
        if (headerLength >= 244) {
            ByteReader.readInt(240, 4, array);
        }
        if (headerLength >= 248) {
            ByteReader.readInt(244, 4, array);
        }
        if (headerLength >= 256) {
            ByteReader.readInt(252, 4, array);
        }
        if (headerLength >= 264) {
            ByteReader.readInt(260, 4, array);
        }
        if (headerLength >= 268) {
            ByteReader.readInt(264, 4, array);
        }
        if (headerLength >= 276) {
            ByteReader.readInt(272, 4, array);
        }
        // Bit 0x40 of exthFlags signals an EXTH block.
        if ((this.exthFlags & 0x40) != 0x0) {
            final int exthOffset = headerLength + 16;
            final ExthHeader header = new ExthHeader(exthOffset);
            ByteReader.verifyMagic(ByteReader.readBytes(exthOffset, 4, array), null);
            // The record count sits 8 bytes into the EXTH block and the records start 12 bytes in,
            // at headerLength + 28.
            final int exthRecordCount = ByteReader.toInt(ByteReader.readBytes(headerLength + 24, 4, array));
            // Each record needs at least 8 bytes, so a count above array.length / 8 cannot fit; on
            // failure the method returns without setting exthHeader.
            if (exthRecordCount < 0 || exthRecordCount > array.length / 8) {
                ErrorThrower.throwIoMessage("Invalid EXTH record count");
                return;
            }
            header.records = new ArrayList(exthRecordCount);
            for (int i = 0; i < exthRecordCount; ++i) {
                // A record's offset is the start plus data length + 8 for each earlier record,
                // e.g. earlier records with 12 and 4 data bytes put record 2 at headerLength + 28
                // + 20 + 12.
                int recordOffset = headerLength + 28;
                for (int j = 0; j < i; ++j) {
                    final byte[] recordData = ((Record) ((ArrayList) header.records).get(j)).recordData;
                    int size;
                    if (recordData != null) {
                        size = recordData.length;
                    } else {
                        size = 0;
                    }
                    recordOffset += size + 8;
                }
                final int recordType = ByteReader.readInt(recordOffset, 4, array);
                final Record record = new Record(recordType);
                int recordLength = ByteReader.readInt(recordOffset + 4, 4, array);
                // The stored length includes the 8-byte type and length prefix, so a value of 20
                // yields 12 data bytes; it must be at least 8 and fit in the bytes left after
                // recordOffset.
                if (recordLength < 8 || recordLength > array.length - recordOffset) {
                    ErrorThrower.throwIoMessage("Invalid EXTH record length");
                    return;
                }
                recordOffset += 8;
                recordLength -= 8;
                record.recordData = ByteReader.readBytes(recordOffset, recordLength, array);
                ((ArrayList) header.records).add(record);
            }
            this.exthHeader = header;
        }
        final ExthHeader exthHeader = this.exthHeader;
        if (exthHeader != null) {
            // Size of the EXTH block, padded to a multiple of 4 bytes
            final ArrayList records = (ArrayList) exthHeader.records;
            final int size = records.size();
            int recordsLength = 0;
            for (int i = 0; i < size; ++i) {
                final byte[] recordData = ((Record) records.get(i)).recordData;
                recordsLength += (recordData != null ? recordData.length : 0) + 8;
            }
            // The 12 bytes are those between the block start and the first record.
            final int exthLength = recordsLength + 12;
            // Since 12 is a multiple of 4, padding recordsLength pads the whole block:
            // recordsLength 30 leaves remainder 2, adds 2 bytes, and gives offset 2 + 42 = 44.
            final int remainder = recordsLength % 4;
            if (remainder != 0) {
                offset = 4 - remainder;
            }
            offset += exthLength;
        }
        // With no EXTH block the offset is 280; with the example above it becomes 324.
        offset += 280;
        ByteReader.readBytes(offset, this.dataLength - offset, array);
    }
}
